/*
 * Starts and stops recurring updates by handing the WIDGET_CLOCK_UPDATE action to
 * TimedUpdateHandler's alarm creation and removal; both calls use the same action so removal
 * addresses what start set up.
 */
package com.novoda.oyster.util;

import android.content.Context;

import com.novoda.oyster.appwidget.util.TimedUpdateHandler;

public class TimedBalanceUpdateManager {

    public final static String WIDGET_CLOCK_UPDATE = "com.novoda.oysterzip.util.TimeBalanceUpdateManager.ACTION_CLOCK_UPDATE";

    private final TimedUpdateHandler updateHandler = new TimedUpdateHandler();

    public void startRecurringUpdates(Context context) {
        updateHandler.createAlarmService(context, WIDGET_CLOCK_UPDATE);
    }

    public void stopRecurringUpdates(Context context) {
        updateHandler.removeAlarmService(context, WIDGET_CLOCK_UPDATE);
    }

}
