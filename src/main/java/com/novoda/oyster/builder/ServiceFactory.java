/*
 * Builds the intents addressed to service, widget-updater and notification-handler classes, each
 * naming a target class plus an action and extras. The private helpers hold the shared builder
 * chains. Widget intents carry "widget_id". Card-details intents carry either a position under
 * "extra_card_position" or a number under "extra_card_number". Several action strings match the
 * broadcast actions in IntentFactory, so the same name can mean a request here and a notice there.
 */
package com.novoda.oyster.builder;

import android.content.Intent;

import com.novoda.oyster.activity.NotificationActionHandler;
import com.novoda.oyster.appwidget.service.WidgetUpdateService;
import com.novoda.oyster.appwidget.widget.MultiBalanceWidget;
import com.novoda.oyster.service.AccountUpdateService;
import com.novoda.oyster.service.BalanceUpdateService;
import com.novoda.oyster.service.CardDetailsService;
import com.novoda.oyster.service.DatabaseService;
import com.novoda.oyster.service.FetchAccountService;
import com.novoda.oyster.util.SharedPrefsHelper;

public class ServiceFactory {

    private static Intent createWidgetUpdateIntent(int widgetId) {
        return IntentBuilder.start().withClass(WidgetUpdateService.class)
                .withExtra("widget_id", widgetId).build();
    }

    private static Intent createServiceIntentWithAction(Class<?> clazz, String action) {
        return IntentBuilder.start().withClass(clazz).action(action).build();
    }

    /**
     * The overloads differ only in payload: an int goes under "extra_card_position" and a String
     * under "extra_card_number", so CardDetailsService must read whichever key the caller chose.
     */
    private static Intent createUrlServiceIntent(String action, int data) {
        return IntentBuilder.start().withClass(CardDetailsService.class)
                .action(action).withExtra("extra_card_position", data).build();
    }

    private static Intent createUrlServiceIntent(String action, String data) {
        return IntentBuilder.start().withClass(CardDetailsService.class)
                .action(action).withExtra("extra_card_number", data).build();
    }

    /**
     * As a side effect, records widget type SINGLE for this widget id in shared preferences.
     * getMultiService records MULTI instead.
     */
    public static Intent getSingleService(int widgetId) {
        SharedPrefsHelper.storeWidgetType(MultiBalanceWidget.SINGLE, widgetId);
        return createWidgetUpdateIntent(widgetId);
    }

    public static Intent getMultiService(int widgetId) {
        SharedPrefsHelper.storeWidgetType(MultiBalanceWidget.MULTI, widgetId);
        return createWidgetUpdateIntent(widgetId);
    }

    /**
     * Reuses the "fetch_balance_from_db" action that IntentFactory.getUpdateBalanceFromDb
     * broadcasts, but here it is addressed to DatabaseService with a position extra.
     */
    public static Intent getCardBalanceFromDbService(int position) {
        return IntentBuilder.start().withClass(DatabaseService.class)
                .action("fetch_balance_from_db")
                .withExtra("extra_card_position", position).build();
    }

    public static Intent getAccountService() {
        return createServiceIntentWithAction(FetchAccountService.class, "get_account");
    }

    public static Intent getAccountUpdateService() {
        return createServiceIntentWithAction(AccountUpdateService.class,
                "account_update_tfl");
    }

    public static Intent getUpdateAllBalance() {
        return createServiceIntentWithAction(BalanceUpdateService.class,
                "update_all_balances");
    }

    public static Intent getAccountFromDB() {
        return createServiceIntentWithAction(DatabaseService.class, "fetch_account_from_db");
    }

    public static Intent getAddCardWebView(int position) {
        return createUrlServiceIntent("action_add_card", position);
    }

    /**
     * Both getTopUrlWebView overloads use action "action_top_up"; passing 2 sends
     * extra_card_position=2, while passing a number sends extra_card_number.
     */
    public static Intent getTopUrlWebView(int position) {
        return createUrlServiceIntent("action_top_up", position);
    }

    public static Intent getTopUrlWebView(String number) {
        return createUrlServiceIntent("action_top_up", number);
    }

    public static Intent getNotificationTopupAction(String cardNumber) {
        // Same action and extra key as getTopUrlWebView(String), but delivered to
        // NotificationActionHandler instead of CardDetailsService.
        return IntentBuilder.start().withClass(NotificationActionHandler.class)
                .action("action_top_up")
                .withExtra("extra_card_number", cardNumber).build();
    }

    public static Intent getNotificationDisableAction(String cardNumber) {
        // Reuses the "set_alarm_state" action with the alarm-state extra fixed at false, so this
        // intent always asks for the alarm to be off.
        return IntentBuilder.start()
                .withClass(NotificationActionHandler.class)
                .action("set_alarm_state")
                .withExtra("extra_card_number", cardNumber)
                .withExtra("extra_card_alarm_state", false)
                .build();
    }

    /**
     * Same action and extras as getNotificationDisableAction, but sent directly to DatabaseService
     * with the caller's chosen state.
     */
    public static Intent getCardAlarmSetter(String cardNumber, boolean alarmState) {
        return IntentBuilder.start()
                .withClass(DatabaseService.class)
                .action("set_alarm_state")
                .withExtra("extra_card_number", cardNumber)
                .withExtra("extra_card_alarm_state", alarmState)
                .build();
    }

}
