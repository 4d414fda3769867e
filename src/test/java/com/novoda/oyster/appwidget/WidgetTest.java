/*
 * Exercises the multi-balance widget through Robolectric's widget manager. place binds a widget
 * and sends the options-changed broadcast a launcher would send, and the helpers then read text or
 * the layout tag, or tap views, on the widget's current view. The manager rebuilds views on every
 * update, so each read sees the latest update's layout. The tests cover stepping between cards,
 * refreshing with a progress overlay, choosing a layout by width and host, the logged-out layouts,
 * and redrawing on log out.
 */
package com.novoda.oyster.appwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidhost.Host;

import com.novoda.oyster.R;
import com.novoda.oyster.Site;
import com.novoda.oyster.activity.LoginActivity;
import com.novoda.oyster.application.Oyster;
import com.novoda.oyster.appwidget.widget.MultiBalanceWidget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Rule
    public final Site site = new Site();

    private ShadowAppWidgetManager widgets() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(Oyster.getInstance()));
        // Each update builds the views afresh from its layout, which lets a widget switch between
        // layouts such as multi and logged_out.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        return widgets;
    }

    /**
     * Places a widget as a launcher does: it binds it, then tells the provider its size and host.
     */
    private int place(int minWidth, int category) {
        int id = widgets().createWidget(MultiBalanceWidget.class, R.layout.widget_balance_multi);
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minWidth);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, category);
        // The options are stored with the manager and also carried in the broadcast, so the
        // provider sees the same width and category whichever it reads.
        AppWidgetManager.getInstance(Oyster.getInstance()).updateAppWidgetOptions(id, options);
        widgets().getAppWidgetProviderFor(id).onReceive(Oyster.getInstance(), new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        // Settling lets the update that the options change starts finish before the caller reads
        // the widget.
        Host.settle();
        return id;
    }

    private int placeOnHomeScreen(int minWidth) {
        return place(minWidth, AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN);
    }

    private String text(int widget, int id) {
        return ((TextView) widgets().getViewFor(widget).findViewById(id)).getText().toString();
    }

    private Object layout(int widget) {
        // Layouts are told apart by the tag on the root view, such as single, multi, lockscreen or
        // logged_out.
        return widgets().getViewFor(widget).getTag();
    }

    private void tap(int widget, int id) {
        widgets().getViewFor(widget).findViewById(id).performClick();
        Host.settle();
    }

    @Test
    public void showsTheDefaultCardAndMovesToTheNextAndBack() {
        Site.logIn("alice", "oyster123");
        int widget = placeOnHomeScreen(300);

        // With no alias set, the alias line shows the card number, and the default card is the
        // first one at £12.30.
        assertEquals("123456789012", text(widget, R.id.widget_card_alias));
        assertEquals("£12.30", text(widget, R.id.widget_card_balance));
        assertEquals("123456789012", text(widget, R.id.widget_card_number));

        // With two cards, next moves from the first card to the second, and a second tap wraps
        // back to the first.
        tap(widget, R.id.widget_next_card);
        assertEquals("£4.20", text(widget, R.id.widget_card_balance));
        tap(widget, R.id.widget_next_card);
        assertEquals("£12.30", text(widget, R.id.widget_card_balance));
    }

    @Test
    public void refreshShowsProgressThenTheUpdatedBalance() throws Exception {
        Site.logIn("alice", "oyster123");
        int widget = placeOnHomeScreen(300);
        // The first card's balance on the site becomes 8.75 before the refresh.
        site.change("123456789012 12.30", "123456789012 8.75");

        widgets().getAppWidgetProviderFor(widget).onReceive(Oyster.getInstance(), new Intent("ACTION_REFRESH_BALANCE")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget));
        // Progress is visible straight after the refresh broadcast, before the fetch settles.
        // Afterwards it is hidden with INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, widgets().getViewFor(widget).findViewById(R.id.widget_progress_container).getVisibility());

        Host.settle();
        assertEquals(View.INVISIBLE, widgets().getViewFor(widget).findViewById(R.id.widget_progress_container).getVisibility());
        assertEquals("£8.75", text(widget, R.id.widget_card_balance));
    }

    @Test
    public void theLayoutFollowsTheWidthAndTheKeyguard() {
        Site.logIn("alice", "oyster123");

        // On the home screen, a minimum width of 239 gives the single-card layout and 240 gives
        // the multi-card layout. The keyguard category picks the lock-screen layout at a width
        // where the home screen would show multi.
        assertEquals("single", layout(placeOnHomeScreen(239)));
        assertEquals("multi", layout(placeOnHomeScreen(240)));
        assertEquals("lockscreen", layout(place(300, AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD)));
    }

    @Test
    public void withoutCardsTheLoggedOutLayoutsOpenTheApp() {
        // Nobody is logged in, so there are no cards and both hosts show a logged-out layout.
        int widget = placeOnHomeScreen(300);

        assertEquals("logged_out", layout(widget));
        assertEquals("lockscreen_logged_out", layout(place(300, AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD)));
        // Tapping anywhere on the widget opens the app, which lands on login.
        tap(widget, R.id.widget_container);
        assertEquals(LoginActivity.class, Host.front().getClass());
    }

    @Test
    public void loggingOutRedrawsTheWidgetsLoggedOut() {
        android.app.Activity main = Site.logIn("alice", "oyster123");
        int widget = placeOnHomeScreen(300);

        // Logging out from the app must redraw a widget that is already placed.
        Host.selectMenuItem(main, R.id.menu_logout);

        assertEquals("logged_out", layout(widget));
    }
}
