/*
 * Renders one card into a widget. updateViews builds a fresh RemoteViews from the layout, hides
 * the progress indicator and shows the refresh button. It then wires three tap targets (open the
 * app, next card, refresh), fills in the alias, balance and number, sets the card image, and
 * pushes the result. The widgetId field is set at the start of updateViews and read later by the
 * listener builders and addUriToIntent, so those steps depend on that order. showProgressBar is
 * the static opposite: it shows the spinner and hides the refresh button, and the next updateViews
 * call reverses it.
 */
package com.novoda.oyster.appwidget.util;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.novoda.oyster.R;
import com.novoda.oyster.activity.MainActivity;
import com.novoda.oyster.appwidget.property.OysterWidgetProperties;
import com.novoda.oyster.appwidget.widget.MultiBalanceWidget;

public class WidgetViewCreator {
    private final int layoutId;
    /**
     * Receiver class for the refresh broadcast. The next-card broadcast always goes to
     * MultiBalanceWidget instead.
     */
    private final Class intentClass;
    /**
     * These action values equal BaseWidget's WIDGET_REFRESH_BALANCE and WIDGET_NEXT_CARD, which
     * MultiBalanceWidget.handleIntent compares against. Changing one side alone stops taps from
     * being handled.
     */
    private static final String ACTION_REFRESH_BALANCE = "ACTION_REFRESH_BALANCE";
    private static final String WIDGET_NEXT_CARD = "ACTION_NEXT_CARD";
    private static final String URI_SCHEME = "WIDGET";

    public WidgetViewCreator(int layoutId, Class intentClass) {
        this.layoutId = layoutId;
        this.intentClass = intentClass;
    }

    private int widgetId;

    public void updateViews(Context context, int widgetId, WidgetCardData cardData) {
        this.widgetId = widgetId;
        // updateAppWidget replaces the widget's views with this object, so every listener and text
        // is set on it before it is pushed.
        RemoteViews view = new RemoteViews(context.getPackageName(), layoutId);
        dismissProgressBar(view);
        createAppLauncher(context, view);
        createNextCardListener(context, view);
        createRefreshBalanceListener(context, view);
        updateText(view, cardData.alias, cardData.balance, cardData.number);
        updateFavouriteCard(view, cardData.isDefault);

        manualWidgetUpdate(view, context, widgetId);
    }

    private void dismissProgressBar(RemoteViews view) {
        view.setViewVisibility(R.id.widget_progress_container, View.INVISIBLE);
        view.setViewVisibility(R.id.widget_refresh, View.VISIBLE);
    }

    private void createAppLauncher(Context context, RemoteViews view) {
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        view.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
    }

    private void createNextCardListener(Context context, RemoteViews view) {
        Intent intent = new Intent(context, MultiBalanceWidget.class);
        intent.setAction(WIDGET_NEXT_CARD);
        // The widget id extra tells the receiver which widget was tapped.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // PendingIntent matching ignores extras. Without a per-widget data URI, all widgets would
        // share one request-code-0 PendingIntent, and FLAG_UPDATE_CURRENT would overwrite its
        // widget id with the last one built.
        intent = addUriToIntent(intent);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.widget_next_card, pendingIntent);
    }

    private void createRefreshBalanceListener(Context context, RemoteViews view) {
        Intent intent = new Intent(context, intentClass);
        intent.setAction(ACTION_REFRESH_BALANCE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent = addUriToIntent(intent);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.widget_refresh, pendingIntent);

    }

    protected Intent addUriToIntent(Intent intent) {
        Uri data = Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://appwidgets/id/"), String.valueOf(widgetId));
        intent.setData(data);
        return intent;
    }

    private void updateText(RemoteViews views, String alias, String balance, String number) {
        setText(views, R.id.widget_card_alias, alias);
        setText(views, R.id.widget_card_balance, balance);
        setText(views, R.id.widget_card_number, number);

    }

    private void setText(RemoteViews view, int widgetResource, String text) {
        view.setTextViewText(widgetResource, text);
    }

    private void updateFavouriteCard(RemoteViews views, int isDefault) {
        // isDefault 0 selects oystercard, and any other value selects oystercard_fave.
        setImage(views, R.id.widget_card_image, (isDefault == 0) ? R.drawable.oystercard : R.drawable.oystercard_fave);
    }

    private void setImage(RemoteViews view, int widgetResource, int imageResource) {
        view.setImageViewResource(widgetResource, imageResource);
    }

    /**
     * Static because it needs only the layout from the properties. It is called before a refresh
     * service runs, so the user sees progress while balances load.
     */
    public static void showProgressBar(Context context, int widgetId, OysterWidgetProperties properties) {
        // Only visibility and the progress bar are set on this RemoteViews; no text or click
        // listeners are added here.
        RemoteViews views = new RemoteViews(context.getPackageName(), properties.layoutId());
        views.setViewVisibility(R.id.widget_progress_container, View.VISIBLE);
        views.setViewVisibility(R.id.widget_refresh, View.INVISIBLE);
        // Max 0, progress 0 and indeterminate true give a spinning indicator with no progress
        // value.
        views.setProgressBar(R.id.widget_progress, 0, 0, true);
        manualWidgetUpdate(views, context, widgetId);

    }

    private static void manualWidgetUpdate(RemoteViews views, Context context, int widgetToUpdateId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(widgetToUpdateId, views);
    }

}
