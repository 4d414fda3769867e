/*
 * Writes card rows through the CardProvider content URI and usually notifies observers of the
 * changed URI afterwards. Updates pick rows by card number or position with parameterised clauses.
 * addOysterCardNumbers merges a fresh list of numbers into the stored rows. makeCardDefault swaps
 * positions so that the default card sits at 0, where DatabaseCardReader.getDefaultCardNumber
 * looks for it.
 */
package com.novoda.oyster.database;

import android.content.ContentValues;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.novoda.oyster.application.Oyster;
import com.novoda.oyster.provider.CardProvider;
import com.novoda.oyster.util.SharedPrefsHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DatabaseCardWriter {

    private final DatabaseCardReader cardReader;

    public DatabaseCardWriter() {
        cardReader = new DatabaseCardReader();
    }

    public void setOysterCardAlias(String cardNumber, String cardAlias) {
        ContentValues values = new ContentValues();
        values.put(OysterTable.COLUMN_CARD_ALIAS, cardAlias);
        String selectionClause = OysterTable.COLUMN_CARD_NUMBER + "=?";
        Oyster.getInstance().getContentResolver().update(CardProvider.CONTENT_URI, values,
                selectionClause, new String[] {
                    cardNumber
                });
        Oyster.getInstance().getContentResolver().notifyChange(CardProvider.CONTENT_URI, null);
    }

    public void addOysterCardNumbers(List<String> oysterCardNumbers) {
        // One ContentValues is reused across iterations, but all four keys are put again on each
        // pass, so every row written carries only this card's values.
        ContentValues values = new ContentValues();
        List<String> currentCards = cardReader.getAllCardNumbers();
        for (int i = 0; i < oysterCardNumbers.size(); i++) {
            values.put(OysterTable.COLUMN_CARD_NUMBER, oysterCardNumbers.get(i));
            values.put(OysterTable.COLUMN_CARD_ALIAS, oysterCardNumbers.get(i));
            // Position follows list order, and the alias is reset to the number, so updating an
            // existing card overwrites any alias set before.
            values.put(OysterTable.COLUMN_POSITION, i);
            // Carries over the stored balance; a card with no row gets "" from getCardBalance, so
            // a new row starts with an empty balance.
            String balance = cardReader.getCardBalance(oysterCardNumbers.get(i));
            values.put(OysterTable.COLUMN_CARD_BALANCE, balance);

            // When no cards are stored yet, every number is inserted directly without a per-card
            // lookup.
            if (currentCards.size() == 0) {
                Oyster.getInstance().getContentResolver()
                        .insert(CardProvider.CONTENT_URI, values);
            } else {
                // Known numbers are updated through the single-card URI and new ones are inserted,
                // so repeating a call with the same list updates rows instead of duplicating them.
                if (matchStoredCard(currentCards, oysterCardNumbers.get(i))) {
                    Uri updateUri = Uri.parse(CardProvider.CONTENT_URI + "/" + oysterCardNumbers.get(i));
                    Oyster.getInstance().getContentResolver()
                            .update(updateUri, values, null, null);
                    Oyster.getInstance().getContentResolver().notifyChange(updateUri, null);
                } else {
                    Oyster.getInstance().getContentResolver()
                            .insert(CardProvider.CONTENT_URI, values);
                    Oyster.getInstance().getContentResolver()
                            .notifyChange(CardProvider.CONTENT_URI, null);
                }
            }
        }
    }

    private boolean matchStoredCard(List<String> currentCards, String cardNumber) {
        boolean isMatchedCard = false;
        for (int i = 0; i < currentCards.size(); i++) {
            if (currentCards.get(i).equals(cardNumber)) {
                isMatchedCard = true;
                break;
            }
        }

        return isMatchedCard;
    }

    public void setCardBalance(String cardNumber, String balance) throws SQLException {
        // An empty or null balance is ignored, leaving the stored balance unchanged.
        if (!TextUtils.isEmpty(balance)) {
            ContentValues values = new ContentValues();
            values.put(OysterTable.COLUMN_CARD_BALANCE, balance);
            String selectionClause = OysterTable.COLUMN_CARD_NUMBER + "=?";
            Oyster.getInstance().getContentResolver().update(CardProvider.CONTENT_URI, values,
                    selectionClause, new String[] {
                        cardNumber
                    });
            Oyster.getInstance().getContentResolver().notifyChange(CardProvider.CONTENT_URI, null);
        }
    }

    public void setCardAlarmStatus(String cardNumber, boolean hasAlarm) {
        ContentValues values = new ContentValues();
        // Stored as 1 or 0, which isCardWithAlarm reads back as true for any non-zero value.
        values.put(OysterTable.COLUMN_CARD_HAS_ALARM, hasAlarm ? 1 : 0);
        String selectionClause = OysterTable.COLUMN_CARD_NUMBER + "=?";
        Oyster.getInstance().getContentResolver().update(CardProvider.CONTENT_URI, values,
                selectionClause, new String[] {
                    cardNumber
                });
        Oyster.getInstance().getContentResolver().notifyChange(CardProvider.CONTENT_URI, null);
    }

    public void setCardAlarmAmount(String cardNumber, String amount) {
        // An empty or null amount leaves the stored alarm amount unchanged.
        if (!TextUtils.isEmpty(amount)) {
            ContentValues values = new ContentValues();
            values.put(OysterTable.COLUMN_CARD_ALARM_AMOUNT, amount);
            String selectionClause = OysterTable.COLUMN_CARD_NUMBER + "=?";
            Oyster.getInstance().getContentResolver()
                    .update(CardProvider.CONTENT_URI, values, selectionClause,
                            new String[] {
                                cardNumber
                            });
            Oyster.getInstance().getContentResolver()
                    .notifyChange(CardProvider.CONTENT_URI, null);
            Oyster.getInstance().getContentResolver().update(CardProvider.CONTENT_URI, values,
                    selectionClause, new String[] {
                        cardNumber
                    });
            Oyster.getInstance().getContentResolver().notifyChange(CardProvider.CONTENT_URI, null);
        }
    }

    public String setLastUpdated() {
        Date currentDate = Calendar.getInstance().getTime();
        // The pattern gives the full weekday name, day of month, short month name and 12-hour time
        // with an AM/PM marker, in the default locale and time zone.
        String formattedDate = new SimpleDateFormat("EEEE d MMM h:mma")
                .format(currentDate);
        SharedPrefsHelper.storeString("last_updated", formattedDate);
        // Only the return value carries the "Last Updated : " prefix; the stored text does not.
        return "Last Updated : " + formattedDate;
    }

    public void makeCardsEditable(boolean editTime) {
        ContentValues values = new ContentValues();
        values.put(OysterTable.COLUMN_CARD_EDITING, editTime ? 1 : 0);
        // With no selection clause, the editing flag is set on every card row at once.
        Oyster.getInstance().getContentResolver().update(CardProvider.CONTENT_URI, values, null,
                null);
        Oyster.getInstance().getContentResolver().notifyChange(CardProvider.CONTENT_URI, null);
    }

    public void makeCardDefault(int position) {
        // If no card is at that position, the reader's "0" sentinel is passed on as the card
        // number.
        String defaultCard = cardReader.getCardNumber(position);
        makeCardDefault(defaultCard, position);
    }

    public void makeCardDefault(String defaultCard, int position) {
        // Step one moves the card now at position 0 to the chosen position and clears its default
        // flag, so the two cards swap places; with A at 0 and B at 2, makeCardDefault("B", 2)
        // first puts A at position 2.
        ContentValues values = new ContentValues();
        values.put(OysterTable.COLUMN_POSITION, position);
        values.put(OysterTable.COLUMN_CARD_DEFAULT, 0);
        String selectionClause = OysterTable.COLUMN_POSITION + "=?";
        Oyster.getInstance().getContentResolver().update(CardProvider.CONTENT_URI, values,
                selectionClause, new String[] {
                    "0"
                });
        Oyster.getInstance().getContentResolver().notifyChange(CardProvider.CONTENT_URI, null);
        ContentValues defaultValues = new ContentValues();
        defaultValues.put(OysterTable.COLUMN_POSITION, 0);
        defaultValues.put(OysterTable.COLUMN_CARD_DEFAULT, 1);
        // Step two gives the chosen card, matched by number, position 0 and the default flag. The
        // order matters: run first, it would leave two rows at position 0, and step one would then
        // move both of them.
        selectionClause = OysterTable.COLUMN_CARD_NUMBER + "=?";
        Oyster.getInstance().getContentResolver()
                .update(CardProvider.CONTENT_URI, defaultValues, selectionClause,
                        new String[] {
                            defaultCard
                        });
        Oyster.getInstance().getContentResolver()
                .notifyChange(CardProvider.CONTENT_URI, null);
    }

}
