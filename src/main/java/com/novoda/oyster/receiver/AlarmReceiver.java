/*
 * Starts the all-balances update service on every non-null broadcast it receives. When the action
 * contains the internal clock-update string, it first takes a partial wake lock so the CPU stays
 * awake while the update begins.
 */
package com.novoda.oyster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.novoda.oyster.builder.ServiceFactory;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            scrapeOysterInfo(intent, context);
        }
    }

    private void scrapeOysterInfo(Intent intent, Context context) {
        if (isInternalIntent(intent)) {
            acquireThreeMinuteWakeLock(context);
        }
        context.startService(ServiceFactory.getUpdateAllBalance());
    }

    private boolean isInternalIntent(Intent intent) {
        return intent.getAction().contains("com.novoda.oysterzip.util.TimeBalanceUpdateManager.ACTION_CLOCK_UPDATE");
    }

    private void acquireThreeMinuteWakeLock(Context context) {
        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Alarm receiver wake lock");
        // The lock carries a 180000 ms timeout, which is three minutes, after which the system
        // releases it.
        wl.acquire(180000);
    }
}
