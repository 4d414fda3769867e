/*
 * Builds the widget views shown when no one is logged in. createViews inflates the layout given to
 * the constructor and makes the whole widget container open MainActivity when tapped.
 * manualWidgetUpdate then pushes any built RemoteViews to one widget id through AppWidgetManager.
 * Building and pushing are separate calls, so a caller runs createViews first and passes its
 * result on. createViews also records the widget id in a protected field that subclasses can read.
 */
package com.novoda.oyster.appwidget.util;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.novoda.oyster.R;
import com.novoda.oyster.activity.MainActivity;

public class LoggedOutWidgetViewCreator {
        private int layoutId;
        protected int widgetId;

        public LoggedOutWidgetViewCreator(int layoutId) {
            this.layoutId = layoutId;
        }

        public RemoteViews createViews(Context context, int widgetId) {
            this.widgetId = widgetId;
            RemoteViews view = new RemoteViews(context.getPackageName(), layoutId);
            view = createAppLauncher(context, view);
            return view;
        }
        
        private RemoteViews createAppLauncher(Context context, RemoteViews view) {
            Intent intent = new Intent(context, MainActivity.class);
            // Request code 0 and no flags: every launcher built here wraps an equal Intent, so the
            // system hands back the same PendingIntent each time.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            view.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
            return view;
        }

        public void manualWidgetUpdate(RemoteViews views, Context context, int widgetToUpdateId) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.updateAppWidget(widgetToUpdateId, views);
        }

    }
