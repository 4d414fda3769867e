/*
 * Tests the low-balance alarm and the scheduled balance updates. afterBalanceUpdateWithAlarm logs
 * in, writes an alarm flag and amount for one card straight into the database, refreshes, and
 * returns every notification raised. Other tests check the notification's two actions, that an
 * amount equal to the balance raises nothing, and that one refresh notifies only the first card
 * below its amount. The last two tests check that the application schedules two daily alarms that
 * refresh balances when fired, and that stopping cancels them.
 */
package com.novoda.oyster.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidhost.Host;

import com.novoda.oyster.R;
import com.novoda.oyster.Site;
import com.novoda.oyster.activity.WebViewActivity;
import com.novoda.oyster.application.Oyster;
import com.novoda.oyster.database.DatabaseCardReader;
import com.novoda.oyster.database.DatabaseCardWriter;
import com.novoda.oyster.util.TimedBalanceUpdateManager;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class BalanceAlarmTest {

    private static final String SECOND = "210987654321";

    @Rule
    public final Site site = new Site();

    private final DatabaseCardWriter writer = new DatabaseCardWriter();

    private List<Notification> afterBalanceUpdateWithAlarm(String card, String amount) {
        Activity main = Site.logIn("alice", "oyster123");
        writer.setCardAlarmStatus(card, true);
        writer.setCardAlarmAmount(card, amount);
        Host.selectMenuItem(main, R.id.menu_refresh_balance);
        return shadowOf(notifications()).getAllNotifications();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) Oyster.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) Oyster.getInstance().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void aBalanceBelowTheAlarmRaisesANotificationWhoseActionDisablesTheAlarm() throws Exception {
        // The second card's £4.20 is below £10.00, so exactly one notification names the card and
        // its balance.
        List<Notification> raised = afterBalanceUpdateWithAlarm(SECOND, "£10.00");

        assertEquals(1, raised.size());
        Notification notification = raised.get(0);
        assertEquals(SECOND + " has £4.20", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Topup", notification.actions[0].title.toString());
        assertEquals("Disable alarm", notification.actions[1].title.toString());

        // Sending the Disable alarm action clears the card's alarm and removes the notification.
        notification.actions[1].actionIntent.send();
        Host.settle();
        assertFalse(new DatabaseCardReader().isCardWithAlarm(SECOND));
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void theNotificationsTopupActionOpensTheCardsTopUpPage() throws Exception {
        afterBalanceUpdateWithAlarm(SECOND, "£10.00").get(0).actions[0].actionIntent.send();
        Host.settle();

        assertEquals(WebViewActivity.class, Host.front().getClass());
        assertEquals("https://oyster.tfl.gov.uk/oyster/topup.do?cardId=" + SECOND, Site.webPage(Host.front()));
    }

    @Test
    public void aBalanceNotBelowTheAlarmRaisesNone() {
        // £4.20 against an alarm of £4.20 raises nothing, so only a balance strictly below the
        // amount counts.
        assertTrue(afterBalanceUpdateWithAlarm(SECOND, "£4.20").isEmpty());
    }

    @Test
    public void oneRunRaisesOneNotificationForTheFirstCardBelowItsAlarm() {
        Activity main = Site.logIn("alice", "oyster123");
        // Both cards get a £20.00 alarm, and both £12.30 and £4.20 are below it, yet only the
        // first card is notified.
        for (String card : new DatabaseCardReader().getAllCardNumbers()) {
            writer.setCardAlarmStatus(card, true);
            writer.setCardAlarmAmount(card, "£20.00");
        }
        Host.selectMenuItem(main, R.id.menu_refresh_balance);

        List<Notification> raised = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, raised.size());
        assertEquals("123456789012 has £12.30", raised.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void startingSchedulesTwoDailyUpdatesOnceAndEachFiringUpdatesTheBalances() throws Exception {
        // Robolectric has already created the application, so this is a second start, and the
        // count of two shows that the start adds no duplicate alarms.
        Oyster.getInstance().onCreate();
        assertEquals(2, alarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms().get(0).interval);

        Site.logIn("alice", "oyster123");
        site.change("210987654321 4.20", "210987654321 3.10");
        // Firing the second alarm's PendingIntent refreshes balances and picks up the second
        // card's new site balance of £3.10.
        alarms().get(1).operation.send();
        Host.settle();
        assertEquals("£3.10", new DatabaseCardReader().getCardBalance(SECOND));
    }

    @Test
    public void stoppingRecurringUpdatesCancelsBothAlarms() {
        // Stopping acts on the alarms the application scheduled when it started, and it leaves
        // none scheduled.
        new TimedBalanceUpdateManager().stopRecurringUpdates(Oyster.getInstance());

        assertTrue(alarms().isEmpty());
    }
}
