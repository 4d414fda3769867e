/*
 * Widget provider that picks single or multi-card rendering and handles the refresh and next-card
 * taps. On update, each widget's current options are re-submitted so that the width check in
 * onAppWidgetOptionsChanged chooses the service; older platforms go straight to the multi service.
 * Taps arrive as broadcasts carrying a widget id and an action. Refresh shows the spinner and
 * starts the all-balance service. Next card advances a per-widget index kept in shared
 * preferences, stores that card's number, and starts the multi service to redraw.
 */
package com.novoda.oyster.appwidget.widget;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.novoda.oyster.application.Oyster;
import com.novoda.oyster.appwidget.property.LockscreenWidgetProperties;
import com.novoda.oyster.appwidget.property.MultiWidgetProperties;
import com.novoda.oyster.appwidget.property.OysterWidgetProperties;
import com.novoda.oyster.appwidget.property.SingleWidgetProperties;
import com.novoda.oyster.appwidget.util.NotLoggedInException;
import com.novoda.oyster.appwidget.util.WidgetViewCreator;
import com.novoda.oyster.builder.ServiceFactory;
import com.novoda.oyster.util.AnalyticsEventTracker;
import com.novoda.oyster.util.SharedPrefsHelper;

import java.util.List;

public class MultiBalanceWidget extends BaseWidget {

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MultiBalanceWidget.class));
        for (int i = 0; i < widgetIds.length; i++) {
            if (isLockScreen(appWidgetManager, widgetIds[i])) {
                AnalyticsEventTracker.lockscreenWidgetEnabled(context);    
            } else {
                AnalyticsEventTracker.homescreenWidgetEnabled(context);
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] widgetIds) {
        initWidget(widgetIds, appWidgetManager, context);
    }

    private void initWidget(int[] widgetIds, AppWidgetManager appWidgetManager, Context context) {
        for (int i = 0; i < widgetIds.length; i++) {
            try {
                // Re-submitting the unchanged options makes the system call
                // onAppWidgetOptionsChanged for this widget. Where these methods don't exist, the
                // NoSuchMethodError falls back to the multi service.
                appWidgetManager.updateAppWidgetOptions(widgetIds[i], appWidgetManager.getAppWidgetOptions(widgetIds[i]));
            } catch (NoSuchMethodError e) {
                initMultiWidget(context, widgetIds[i]);
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onAppWidgetOptionsChanged (Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Minimum width is in dp. 200 gives the single service and 240 gives the multi service; a
        // missing value reads as 0 and so gives single.
        if (isMinWidth(newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH))) {
            initSingleWidget(context, appWidgetId);
        } else {
            initMultiWidget(context, appWidgetId);
        }
    }

    private boolean isMinWidth(int minWidth) {
        return minWidth < 240;
    }

    private void initMultiWidget(Context context, int widgetId) {
        context.startService(ServiceFactory.getMultiService(widgetId));
    }

    private void initSingleWidget(Context context, int widgetId) {
        context.startService(ServiceFactory.getSingleService(widgetId));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts to the callbacks above. Any intent with
        // extras then reaches handleIntent, which ignores it unless it carries a widget id and one
        // of the two tap actions.
        super.onReceive(context, intent);
        if (intent.getExtras() != null) {
            handleIntent(intent, context);
        }
    }

    private void handleIntent(Intent intent, Context context) {
        if (intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID) != AppWidgetManager.INVALID_APPWIDGET_ID) {
            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (intent.getAction().equals(WIDGET_REFRESH_BALANCE)) {
                refreshBalance(context, widgetId);
            } else if (intent.getAction().equals(WIDGET_NEXT_CARD)) {
                showNextCard(context, widgetId);
            }
        }
    }

    private void refreshBalance(Context context, int widgetId) {
        OysterWidgetProperties properties = getWidgetProperties(widgetId);
        // The spinner appears at once. The service started next refreshes all balances and
        // receives no widget id.
        WidgetViewCreator.showProgressBar(context, widgetId, properties);
        context.startService(ServiceFactory.getUpdateAllBalance());
    }

    private OysterWidgetProperties getWidgetProperties(int widgetId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(Oyster.getInstance());
        // Lock screen takes precedence over the stored type. Otherwise MULTI gives multi
        // properties and any other type gives single properties.
        return isLockScreen(appWidgetManager, widgetId) ? new LockscreenWidgetProperties() : getWidgetType(widgetId) == MULTI ? new MultiWidgetProperties() : new SingleWidgetProperties();
    }

    private int getWidgetType(int widgetId) {
        return SharedPrefsHelper.getWidgetType(widgetId);
    }

    private void showNextCard(Context context, int widgetId) {
        int current = getCurrentCard(widgetId);
        // With 3 cards, a current index of 2 wraps to 0 and an index of 0 becomes 1.
        current = incrementCurrentCard(current, getAllCards().size());
        // When no cards exist, showCard throws before storing anything, so the exception is
        // swallowed and no service is started.
        try {
            showCard(widgetId, current);
            initMultiWidget(context, widgetId);
        } catch (NotLoggedInException e) {
        }
    }

    private int getCurrentCard(int widgetId) {
        return SharedPrefsHelper.getWidgetCurrentCard(widgetId);
    }

    private int incrementCurrentCard(int current, int numberOfCards) {
        // Any index at or past the last one wraps to 0. With zero cards the bound is -1, so this
        // returns 0 and showCard then throws.
        return current >= numberOfCards - 1 ? 0 : current + 1;
    }

    private void showCard(int widgetId, int cardIndex) throws NotLoggedInException {
        List<String> cardNumbers = getAllCards();
        if (cardNumbers.size() == 0) {
            throw new NotLoggedInException("No cards available - Not logged in / DB Error");
        }
        // Given a non-empty list, cardIndex comes from incrementCurrentCard and stays between 0
        // and size − 1, provided the list size has not changed between the two reads.
        String number = cardNumbers.get(cardIndex);
        persistCard(widgetId, number, cardIndex);
    }
    
    /**
     * Runs before initMultiWidget, so the new index and number are stored by the time the multi
     * service starts.
     */
    private void persistCard(int widgetId, String cardNumber, int cardIndex) {
        SharedPrefsHelper.storeWidgetCardNumber(Integer.toString(widgetId), cardNumber);
        SharedPrefsHelper.storeWidgetCurrentCard(cardIndex, widgetId);
    }

}
