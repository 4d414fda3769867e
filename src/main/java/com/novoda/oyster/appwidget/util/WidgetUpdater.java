/*
 * Asks every placed MultiBalanceWidget instance to refresh. For each widget id it starts either
 * the multi-card or the single-card service, chosen by the widget type stored in shared
 * preferences.
 */
package com.novoda.oyster.appwidget.util;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.novoda.oyster.appwidget.widget.MultiBalanceWidget;
import com.novoda.oyster.builder.ServiceFactory;
import com.novoda.oyster.util.SharedPrefsHelper;

public class WidgetUpdater {

    public static void updateAllWidgets(Context context) {
        updateMultiWidgets(context);
    }

    private static void updateMultiWidgets(Context context) {
        int[] widgetIds = getWidgetIds(context, MultiBalanceWidget.class);
        
        for (int i = 0; i < widgetIds.length; i++) {
            // Only a stored MULTI type gets the multi service. SINGLE, and any other stored value,
            // falls through to the single service.
            if (SharedPrefsHelper.getWidgetType(widgetIds[i]) == MultiBalanceWidget.MULTI) {
                context.startService(ServiceFactory.getMultiService(widgetIds[i]));
            } else {
                context.startService(ServiceFactory.getSingleService(widgetIds[i]));
            }
        }

    }

    /**
     * Returns the ids of every instance of the given provider class currently placed, or an empty
     * array when none are, in which case no service is started.
     */
    private static int[] getWidgetIds(Context context, @SuppressWarnings("rawtypes") Class widget) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        return appWidgetManager.getAppWidgetIds(new ComponentName(context, widget));
    }
}
