/*
 * Shared base for the app's widget providers. It holds the broadcast action names and the
 * SINGLE/MULTI widget type codes, tells whether a widget sits on the lock screen, and reads every
 * stored card number.
 */
package com.novoda.oyster.appwidget.widget;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;

import com.novoda.oyster.database.DatabaseCardReader;

import java.util.List;

public abstract class BaseWidget extends AppWidgetProvider {

    public static final String WIDGET_PREFS = "WIDGET_PREFS";
    protected static final String WIDGET_REFRESH_BALANCE = "ACTION_REFRESH_BALANCE";
    protected static final String WIDGET_NEXT_CARD = "ACTION_NEXT_CARD";

    public static final int SINGLE = 0;
    public static final int MULTI = 1;

    @SuppressLint("NewApi")
    protected boolean isLockScreen(AppWidgetManager appWidgetManager, int widgetId) {
        // A host category missing from the options gives -1, which counts as not lock screen. On
        // platforms without getAppWidgetOptions, the NoSuchMethodError is caught and the widget is
        // treated as a home-screen one.
        try {
            return (appWidgetManager.getAppWidgetOptions(widgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1) == AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD);
        } catch (NoSuchMethodError e) {
            return false;
        }
    }

    protected List<String> getAllCards() {
        // Builds a new reader on each call, so callers that call this twice may see different
        // lists.
        return new DatabaseCardReader().getAllCardNumbers();
    }    

}
