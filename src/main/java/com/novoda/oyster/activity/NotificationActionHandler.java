/*
 * Invisible relay for notification buttons. It clears the app's notifications and records an
 * analytics event. It then starts a service chosen by the intent action: either opening the top-up
 * page or setting a card's alarm from the card number and boolean in the extras. It finishes at
 * once in every case.
 */
package com.novoda.oyster.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.novoda.oyster.builder.ServiceFactory;
import com.novoda.oyster.util.AnalyticsEventTracker;

public class NotificationActionHandler extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (intent != null) {
            dismissNotification();

            if (intent.getAction().equals("action_top_up")) {
                AnalyticsEventTracker.notificationTopup();
                startService(ServiceFactory.getTopUrlWebView(intent.getStringExtra("extra_card_number")));
            } else if (intent.getAction().equals("set_alarm_state")) {
                AnalyticsEventTracker.notificiationDisableAlarm();
                // A missing alarm-state extra defaults to false.
                startService(ServiceFactory.getCardAlarmSetter(intent.getStringExtra("extra_card_number"), intent.getBooleanExtra("extra_card_alarm_state", false)));
            }
        }

        finish();
    }

    private void dismissNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes all of this app's notifications, not only the one that was tapped.
        notificationManager.cancelAll();
    }

}
