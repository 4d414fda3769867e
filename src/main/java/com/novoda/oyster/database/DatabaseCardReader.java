/*
 * Reads card rows through the CardProvider content URI and turns cursors into plain values.
 * Single-value lookups build a QueryHolder of projection, WHERE clause and arguments, run it
 * through createCursor, and read the first row's column. An empty result comes back as the
 * sentinel "0" or 0, which some public methods then map to a friendlier default. Each method
 * closes its cursor after reading it.
 */
package com.novoda.oyster.database;

import android.database.Cursor;
import android.net.Uri;

import com.novoda.oyster.application.Oyster;
import com.novoda.oyster.provider.CardProvider;
import com.novoda.oyster.util.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseCardReader {

    /**
     * Returned by getResultFromColumn when no row matches; a column that really holds "0"
     * therefore reads the same as no row to callers that test for it.
     */
    private static final String DATABASE_ERROR = "0";

    /**
     * Int counterpart for getIntResultFromColumn, so a missing row reads as 0, like a stored 0 or
     * false flag.
     */
    private static final int DATABASE_INT_ERROR = 0;

    /**
     * Parameterised WHERE fragments; the value is passed separately as a selection argument.
     */
    private static final String COLUMN_POSITION_CLAUSE = OysterTable.COLUMN_POSITION + "=?";

    private static final String COLUMN_NUMBER_CLAUSE = OysterTable.COLUMN_CARD_NUMBER + "=?";

    public int getCardCount() {
        int cardCount = 0;
        String[] projection = new String[] {
                OysterTable.COLUMN_CARD_NUMBER
        };
        Cursor c = Oyster.getInstance().getContentResolver()
                .query(CardProvider.CONTENT_URI, projection, null, null, null);
        if (c != null) {
            // Only the row count is used; a null cursor gives 0.
            cardCount = c.getCount();
            c.close();
        }
        return cardCount;
    }

    public List<String> getAllCardNumbers() {
        // Stays null when the provider returns no cursor; a cursor with no rows gives an empty
        // list.
        List<String> cardNumbers = null;
        String[] projection = new String[] {
                OysterTable.COLUMN_CARD_NUMBER
        };
        Cursor c = Oyster.getInstance().getContentResolver()
                .query(CardProvider.CONTENT_URI, projection, null, null, null);
        if (c != null) {
            cardNumbers = getListResultFromColumn(c, OysterTable.COLUMN_CARD_NUMBER);
            c.close();
        }
        return cardNumbers;
    }

    private List<String> getListResultFromColumn(Cursor c, String column) {
        List<String> listResult = new ArrayList<String>();
        // A false moveToFirst means there are no rows and the list stays empty; otherwise each
        // row's value is added in cursor order.
        if (c.moveToFirst()) {
            do {
                listResult.add(c.getString(c.getColumnIndexOrThrow(column)));
            } while (c.moveToNext());
        }
        return listResult;
    }

    public List<String> getAllCardAliases(List<String> cardNumbers) {
        // The output lines up with cardNumbers: one alias per number, in the same order.
        List<String> cardAliases = new ArrayList<String>(cardNumbers.size());
        String[] projection = new String[] {
                OysterTable.COLUMN_CARD_ALIAS
        };
        for (String number : cardNumbers) {
            // Queries the single-card URI formed by appending the number to CONTENT_URI; how that
            // path selects a row is up to CardProvider.
            Uri queryUri = Uri.parse(CardProvider.CONTENT_URI + "/" + number);
            Cursor c = Oyster.getInstance().getContentResolver()
                    .query(queryUri, projection, null, null, null);
            if (c.moveToFirst()) {
                cardAliases.add(c.getString(c.getColumnIndexOrThrow(OysterTable.COLUMN_CARD_ALIAS)));
            } else {
                // With no row, the number itself stands in as the alias, so the list keeps the
                // same length as the input.
                cardAliases.add(number);
            }
            c.close();
        }
        return cardAliases;
    }

    public String getOysterCardAlias(String oysterCardNumber) {
        QueryHolder queryHolder = new QueryHolder(toStringArray(OysterTable.COLUMN_CARD_ALIAS),
                COLUMN_NUMBER_CLAUSE, toStringArray(oysterCardNumber));
        String result = getResult(queryHolder, OysterTable.COLUMN_CARD_ALIAS);
        // No matching row, or a row with no alias, falls back to showing the card number.
        if (result == null || result.equals(DATABASE_ERROR)) {
            result = oysterCardNumber;
        }
        return result;
    }

    public String getDefaultCardNumber() {
        QueryHolder queryHolder = new QueryHolder(toStringArray(OysterTable.COLUMN_CARD_NUMBER),
                COLUMN_POSITION_CLAUSE, toStringArray(String.valueOf(0)));
        return getResult(queryHolder, OysterTable.COLUMN_CARD_NUMBER);
    }

    public String getCardNumber(int position) {
        QueryHolder queryHolder = new QueryHolder(toStringArray(OysterTable.COLUMN_CARD_NUMBER),
                COLUMN_POSITION_CLAUSE, toStringArray(String.valueOf(position)));
        return getResult(queryHolder, OysterTable.COLUMN_CARD_NUMBER);
    }

    private String[] toStringArray(String... strings) {
        // The varargs parameter already is the array, so this just returns it.
        return strings;
    }

    public String getCardBalance(String cardNumber) {
        QueryHolder queryHolder = new QueryHolder(toStringArray(OysterTable.COLUMN_CARD_BALANCE),
                COLUMN_NUMBER_CLAUSE, toStringArray(cardNumber));
        String result = getResult(queryHolder, OysterTable.COLUMN_CARD_BALANCE);
        // No matching row, or a row with no balance, becomes an empty balance rather than "0".
        if (result == null || result.equals(DATABASE_ERROR)) {
            result = "";
        }
        return result;
    }

    public int isDefaultCard(String cardNumber) {
        QueryHolder queryHolder = new QueryHolder(toStringArray(OysterTable.COLUMN_CARD_DEFAULT),
                COLUMN_NUMBER_CLAUSE, toStringArray(cardNumber));
        // Returns the raw stored int; a missing row gives 0.
        return getIntResult(queryHolder, OysterTable.COLUMN_CARD_DEFAULT);
    }

    public boolean isCardWithAlarm(String cardNumber) {
        QueryHolder queryHolder = new QueryHolder(toStringArray(OysterTable.COLUMN_CARD_HAS_ALARM),
                COLUMN_NUMBER_CLAUSE, toStringArray(cardNumber));
        int result = getIntResult(queryHolder, OysterTable.COLUMN_CARD_HAS_ALARM);
        // Any non-zero stored value means an alarm is set; a missing row reads as false.
        return result != 0;
    }

    public String getCardAlarmAmount(String cardNumber) {
        QueryHolder queryHolder = new QueryHolder(
                toStringArray(OysterTable.COLUMN_CARD_ALARM_AMOUNT), COLUMN_NUMBER_CLAUSE,
                toStringArray(cardNumber));
        String result = getResult(queryHolder, OysterTable.COLUMN_CARD_ALARM_AMOUNT);
        // Unlike the alias and balance lookups, the "0" sentinel is kept here, so a missing row
        // returns "0"; only a null column becomes empty.
        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * Bundles projection, selection and arguments so that getResult and getIntResult each take a
     * single parameter.
     */
    private static class QueryHolder {

        public final String[] projection;

        public final String selectionClause;

        public final String[] selectionArgs;

        QueryHolder(String[] projection, String selectionClause, String[] selectionArgs) {
            this.projection = projection;
            this.selectionClause = selectionClause;
            this.selectionArgs = selectionArgs;
        }
    }

    private String getResult(QueryHolder queryHolder, String columnName) {
        Cursor c = createCursor(queryHolder.projection, queryHolder.selectionClause,
                queryHolder.selectionArgs);
        String result = getResultFromColumn(c, columnName);
        c.close();
        return result;
    }

    private int getIntResult(QueryHolder queryHolder, String columnName) {
        Cursor c = createCursor(queryHolder.projection, queryHolder.selectionClause,
                queryHolder.selectionArgs);
        int result = getIntResultFromColumn(c, columnName);
        c.close();
        return result;
    }

    private Cursor createCursor(String[] projection, String selectionClause,
            String[] selectionArgs) {
        return Oyster.getInstance().getContentResolver()
                .query(CardProvider.CONTENT_URI, projection, selectionClause, selectionArgs, null);
    }

    private String getResultFromColumn(Cursor c, String column) {
        String result;
        // Only the first matching row is read; any further rows are ignored.
        if (c.moveToFirst()) {
            result = c.getString(c.getColumnIndexOrThrow(column));
            c.close();
        } else {
            result = DATABASE_ERROR;
        }
        return result;
    }

    private int getIntResultFromColumn(Cursor c, String column) {
        int result;
        if (c.moveToFirst()) {
            result = c.getInt(c.getColumnIndexOrThrow(column));
            c.close();
        } else {
            result = DATABASE_INT_ERROR;
        }
        return result;
    }

    public String getLastUpdated() {
        // Reads the text that DatabaseCardWriter.setLastUpdated stores under the same
        // "last_updated" key.
        return SharedPrefsHelper.getString("last_updated");
    }

}
