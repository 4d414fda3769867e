/*
 * Refreshes every stored card's balance from the scraper and saves the results. On
 * update_all_balances, when online and the database holds cards, it scrapes each card number in
 * turn. The first IOException or scraper error broadcasts a failure and discards the batch. A
 * complete batch stores each balance and raises an alarm notification for low cards, then sets the
 * last-updated time, refreshes widgets and broadcasts details-updated. Offline, it broadcasts
 * failure for any intent.
 */
package com.novoda.oyster.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.SQLException;
import android.support.v4.app.NotificationCompat;

import com.novoda.oyster.R;
import com.novoda.oyster.User;
import com.novoda.oyster.activity.MainActivity;
import com.novoda.oyster.application.Oyster;
import com.novoda.oyster.appwidget.util.WidgetUpdater;
import com.novoda.oyster.builder.IntentFactory;
import com.novoda.oyster.builder.ServiceFactory;
import com.novoda.oyster.database.DatabaseCardReader;
import com.novoda.oyster.database.DatabaseCardWriter;
import com.novoda.oyster.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pojo.OysterCard;

import scraper.OysterScraper;
import scraper.TFLErrorException;

public class BalanceUpdateService extends IntentService {

    public static final String ACTION_UPDATE_ALL_BALANCES = "update_all_balances";
    public static final String ACTION_UPDATE_FINISHED = "update_finished";
    public static final String ACTION_TFL_ERROR = "tfl_error";

    /**
     * Filled afresh on each run by updateAllCardBalances, then read by addCardsToDb.
     */
    private List<OysterCard> cards;
    private DatabaseCardReader cardReader;
    private DatabaseCardWriter cardWriter;
    /**
     * Once set, it stays true for the life of this service instance. At most one alarm
     * notification is therefore shown per instance, even across several queued intents.
     */
    private boolean notificationTriggered = false;

    public BalanceUpdateService() {
        super("Balance service");
        cardReader = new DatabaseCardReader();
        cardWriter = new DatabaseCardWriter();
    }

    public BalanceUpdateService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!Oyster.getInstance().isConnected()) {
            sendBroadcast(IntentFactory.getCardUpdateFailed());
        } else if (isUpdateBalanceIntent(intent)) {
            if (databaseHasCards()) {
                updateAllCardBalances();
            } else {
                sendBroadcast(IntentFactory.getCardUpdateFailed());
            }
        }
    }

    private boolean databaseHasCards() {
        return cardReader.getCardCount() != 0;
    }

    private void updateAllCardBalances() {
        List<String> cardNumbers = cardReader.getAllCardNumbers();
        if (updateAllCardBalances(cardNumbers)){
            finishUpdate();
        }
    }

    private boolean isUpdateBalanceIntent(Intent intent) {
        return intent.getAction().equals(ACTION_UPDATE_ALL_BALANCES);
    }

    private boolean updateAllCardBalances(List<String> cardNumbers) {
        // Sized to the number count. A failure returns at once, so later cards go unfetched and
        // nothing is written, because finishUpdate runs only on true.
        cards = new ArrayList<OysterCard>(cardNumbers.size());
        for (int i = 0; i < cardNumbers.size(); i++) {
            try {
                updateBalance(cardNumbers.get(i));
            } catch (TFLErrorException e) {
                sendBroadcast(IntentFactory.getTFLError(e.getMessage()));
                return false;
            } catch (IOException e) {
                sendBroadcast(IntentFactory.getCardUpdateFailed());
                return false;
            }
        }
        return true;
    }

    private void updateBalance(String cardNumber) throws IOException, TFLErrorException {
        cards.add(getCard(cardNumber));
    }

    private OysterCard getCard(String cardNumber) throws IOException, TFLErrorException {
        return new OysterScraper(new User(), Oyster.getHttpClient()).getOysterCard(cardNumber);
    }

    private void finishUpdate() {
        // An SQLException returns before the last-updated time, the widgets and the broadcast.
        // Balances stored before the exception stay written.
        try{
            addCardsToDb();
        } catch (SQLException e){
            Log.e("Database tried to insert into dropped table");
            e.printStackTrace();
            return;
        }
        cardWriter.setLastUpdated();
        WidgetUpdater.updateAllWidgets(this);
        sendBroadcast(IntentFactory.getCardDetailsUpdated());
    }

    private void addCardsToDb() throws SQLException {
        for (OysterCard card : cards) {
            cardWriter.setCardBalance(card.getCardNumber(), card.getFormattedPayAsYouGoBalance());
            // The alarm flag is checked first, so the alarm amount is read and parsed only for
            // cards with an alarm set.
            if (cardHasAlarm(card) && cardBalanceIsBelowAlarmBalance(card)) {
                initNotification(card);
            }
        }
    }

    private boolean cardBalanceIsBelowAlarmBalance(OysterCard card) {
        // The comparison is strict. With an alarm of 5.00, a balance of 4.50 notifies and a
        // balance of exactly 5.00 does not.
        return card.getPayAsYouGoBalance() < formattedBalanceToFloat(cardReader.getCardAlarmAmount(card.getCardNumber()));
    }

    private float formattedBalanceToFloat(String balance) {
        // Drops the leading character, such as a currency sign, before parsing, so "£5.00" gives
        // 5.0. Any other non-numeric text makes Float.valueOf throw NumberFormatException.
        return Float.valueOf(balance.substring(1));
    }

    private boolean cardHasAlarm(OysterCard card) {
        return cardReader.isCardWithAlarm(card.getCardNumber());
    }

    private void initNotification(OysterCard card) {
        if (!notificationTriggered){
            displayNotification(createNotification(card));
            notificationTriggered = true;
        }
    }

    private Notification createNotification(OysterCard card) {
        return new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle("Oyster balance alarm")
                .setContentIntent(createAppLauncher())
                .setContentText(getAlias(card) + " has " + card.getFormattedPayAsYouGoBalance())
                .addAction(R.drawable.ic_action_top, "Topup", createTopupIntent(card))
                .addAction(R.drawable.ic_menu_block, "Disable alarm", createDisableAlarmIntent(card))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build();
    }

    private PendingIntent createAppLauncher() {
        // The request code comes from the clock, narrowed to int by the cast. FLAG_UPDATE_CURRENT
        // replaces the extras of a matching pending intent that already exists.
        int requestID = (int)System.currentTimeMillis();
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createTopupIntent(OysterCard card) {
        int requestID = (int)System.currentTimeMillis();
        return PendingIntent.getActivity(this, requestID, ServiceFactory.getNotificationTopupAction(card.getCardNumber()), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createDisableAlarmIntent(OysterCard card) {
        int requestID = (int)System.currentTimeMillis();
        return PendingIntent.getActivity(this, requestID, ServiceFactory.getNotificationDisableAction(card.getCardNumber()), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void displayNotification(Notification notification) {
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // With the fixed id 1, a later alarm notification replaces an earlier one that is still
        // showing.
        notificationManager.notify(1, notification);
    }

    private String getAlias(OysterCard card) {
        return cardReader.getOysterCardAlias(card.getCardNumber());
    }
}
