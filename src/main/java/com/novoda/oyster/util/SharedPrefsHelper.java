/*
 * Wraps the application's private SharedPreferences files: general and per-widget integer keys
 * live in "com.novoda.oyster", widget card numbers in "WIDGET_PREFS". Every write commits
 * synchronously; reads of missing keys return "" or 0, except widget card numbers, which fall back
 * to the database's default card.
 */
package com.novoda.oyster.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.novoda.oyster.application.Oyster;
import com.novoda.oyster.database.DatabaseCardReader;

public class SharedPrefsHelper {
    private static final String FAILED_GET_STRING = "";

    private static final int FAILED_GET_INT = 0;

    public static final String LAST_UPDATED = "last_updated";

    private static SharedPreferences getSharedPrefs(String prefsLocation) {
        return Oyster.getInstance().getSharedPreferences(prefsLocation, Context.MODE_PRIVATE);
    }
    
    public static void storeString(String key, String value) {
        // commit writes before returning, so a read straight afterwards sees the new value.
        getSharedPrefs("com.novoda.oyster").edit().putString(key, value).commit();
    }

    public static String getString(String key) {
        return getSharedPrefs("com.novoda.oyster").getString(key, FAILED_GET_STRING);
    }

    public static void storeWidgetCardNumber(String widgetId, String cardNumber) {
        getSharedPrefs("WIDGET_PREFS").edit().putString(widgetId, cardNumber).commit();
    }

    public static String getWidgetCardNumber(String widgetId) {
        // The fallback argument is evaluated on every call, so the database is queried even when
        // the widget has a stored number.
        return getSharedPrefs("WIDGET_PREFS").getString(widgetId, new DatabaseCardReader().getDefaultCardNumber());
    }

    public static void clearWidgetPrefs() {
        // Clears only the widget file; the per-widget current-card and type keys in the general
        // file remain.
        getSharedPrefs("WIDGET_PREFS").edit().clear().commit();
    }
    
    public static void storeInt(String key, int value) {
        getSharedPrefs("com.novoda.oyster").edit().putInt(key, value).commit();
    }
    
    public static int getInt(String key) {
        return getSharedPrefs("com.novoda.oyster").getInt(key, FAILED_GET_INT);
    }

    public static int getWidgetCurrentCard(int widgetId) {
        // The widget id is appended to the prefix, e.g. widget 7 gives "current_card7", so each
        // widget keeps its own index in the shared file.
        String key = "current_card"+widgetId;
        return getSharedPrefs("com.novoda.oyster").getInt(key, FAILED_GET_INT);
    }
   
    public static void storeWidgetCurrentCard(int currentCard,int widgetId) {
        String key = "current_card"+widgetId;
        getSharedPrefs("com.novoda.oyster").edit().putInt(key, currentCard).commit();
    }
    
    public static int getWidgetType(int widgetId) {
        // Same per-widget key scheme as the current card; a widget whose type was never stored
        // reads as 0.
        String key = "widget_type"+widgetId;
        return getSharedPrefs("com.novoda.oyster").getInt(key, FAILED_GET_INT);
    }
   
    public static void storeWidgetType(int widgetType,int widgetId) {
        String key = "widget_type"+widgetId;
        getSharedPrefs("com.novoda.oyster").edit().putInt(key, widgetType).commit();
    }
}
