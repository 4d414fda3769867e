/*
 * Reports user actions as analytics events: each public action method passes a fixed label to
 * sendUserAnalyticsEvent, which binds the tracker to a context and records a "User selection" /
 * "click" event with a value of 1. Methods without a Context parameter fall back to the
 * application instance. cardCount is the exception, recording an "Account refresh" event whose
 * value is the number of cards.
 */
package com.novoda.oyster.util;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.novoda.oyster.application.Oyster;

public class AnalyticsEventTracker {

    public static void lockscreenWidgetEnabled(Context context) {
        sendUserAnalyticsEvent(context, "Lockscreen Widget placed");
    }

    public static void homescreenWidgetEnabled(Context context) {
        sendUserAnalyticsEvent(context, "Homescreen Widget placed");
    }

    public static void manualRefresh() {
        sendUserAnalyticsEvent("Manual Refresh");
    }

    public static void topupCard() {
        sendUserAnalyticsEvent("Topup Card");
    }
    
    public static void addCard() {
        sendUserAnalyticsEvent("Add Card");
    }

    public static void loginFailed() {
        sendUserAnalyticsEvent("Login Failed");
    }

    public static void showRoute() {
        sendUserAnalyticsEvent("Show Route");
    }
    
    public static void renameCard() {
        sendUserAnalyticsEvent("Rename Card");
    }
    
    public static void makeCardDefault() {
        sendUserAnalyticsEvent("Make Card Default");
    }
    
    public static void addAlarm() {
        sendUserAnalyticsEvent("Add Balance Alarm");
    }
    
    public static void notificiationDisableAlarm(){
        sendUserAnalyticsEvent("Notification Disable Alarm");
    }
    
    public static void notificationTopup(){
        sendUserAnalyticsEvent("Notification Topup");
    }
    
    /**
     * Uses the application-wide instance as the context, so these events can be sent from code
     * that holds no Context of its own.
     */
    private static void sendUserAnalyticsEvent(String event) {
        sendUserAnalyticsEvent(Oyster.getInstance(), event);
    }

    private static void sendUserAnalyticsEvent(Context context, String event) {
        // The context is set on every event, so the tracker is bound to one before trackEvent is
        // called.
        EasyTracker.getInstance().setContext(context);
        EasyTracker.getTracker().trackEvent("User selection", "click", event, 1L);
    }

    /**
     * Sets no context itself, unlike the user events; the value is the count widened to long, so
     * three cards are sent as 3.
     */
    public static void cardCount(int cardCount) {
        EasyTracker.getTracker().trackEvent("Account refresh", "account refresh", "Oyster card count", Long.valueOf(cardCount));
    }

}
