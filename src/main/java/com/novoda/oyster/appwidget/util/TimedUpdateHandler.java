/*
 * Schedules two repeating broadcasts, one at 05:00 and one at 16:00 local time, and cancels them
 * again. Each alarm's action is the caller's action plus a suffix. removeAlarmService rebuilds the
 * same PendingIntents to cancel them, so it must be given the same action string that
 * createAlarmService got. RTC alarms do not wake a sleeping device.
 */
package com.novoda.oyster.appwidget.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class TimedUpdateHandler {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, the repeat interval for both alarms.
     */
    private static final long DAY_IN_MS = 24 * 60 * 60 * 1000L;

    private static final int FIVE_AM = 5;
    private static final int FOUR_PM = 16;

    /**
     * Suffixes appended to the caller's action. They give the two alarms distinct Intents, so
     * neither PendingIntent replaces the other.
     */
    private static final String SIX_INTENT_ID = "6";
    private static final String SIXTEEN_INTENT_ID = "16";

    public void createAlarmService(Context context, String action) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        long fiveAmUnixTime = createAlarm(FIVE_AM);
        alarmManager.setInexactRepeating(AlarmManager.RTC, fiveAmUnixTime, DAY_IN_MS, createClockTickIntent(context, action + SIX_INTENT_ID));

        long fourPmUnixTime = createAlarm(FOUR_PM);
        alarmManager.setInexactRepeating(AlarmManager.RTC, fourPmUnixTime, DAY_IN_MS, createClockTickIntent(context, action + SIXTEEN_INTENT_ID));

    }

    /**
     * Returns today's date at the given hour with minutes and seconds zeroed, keeping the current
     * milliseconds. The result can lie in the past: called at 18:00, FOUR_PM yields 16:00 today.
     */
    private long createAlarm(int timeOfDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, timeOfDay);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }

    public void removeAlarmService(Context context, String action) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(createClockTickIntent(context, action + SIX_INTENT_ID));
        alarmManager.cancel(createClockTickIntent(context, action + SIXTEEN_INTENT_ID));

    }

    private PendingIntent createClockTickIntent(Context context, String action) {
        Intent intent = new Intent(action);
        // Intents differing only in action are separate PendingIntents. FLAG_UPDATE_CURRENT keeps
        // an existing one for the same action and refreshes its extras.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
