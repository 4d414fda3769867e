/*
 * Covers the main screen's card list and balance. The checked card's balance is shown, and a
 * refresh goes back to the site with progress shown meanwhile. An offline refresh colours the
 * balance and shows an offline bar, and a site error for one card is toasted without writing any
 * balance. One test detaches the card-list fragment before sending the get_account broadcast, and
 * checks that the balance still shows the stored value.
 */
package com.novoda.oyster.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidhost.Host;

import com.novoda.oyster.R;
import com.novoda.oyster.Site;
import com.novoda.oyster.application.Oyster;
import com.novoda.oyster.database.DatabaseCardReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BalanceTest {

    @Rule
    public final Site site = new Site();

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheCardsAndShowsTheBalanceOfTheCheckedOne() {
        Activity main = Site.logIn("alice", "oyster123");
        ListView list = (ListView) main.findViewById(android.R.id.list);

        assertEquals(2, list.getCount());
        assertEquals("123456789012", ((TextView) list.getChildAt(0).findViewById(R.id.card_selection_list_number)).getText().toString());
        assertEquals("£12.30", text(main, R.id.balance));
        // The last-updated line is matched by pattern, because its time depends on when the test
        // runs.
        assertTrue(text(main, R.id.last_updated).matches("Last updated: \\w+ \\d+ \\w+ .+"));

        // Checking the second row switches the balance to that card's £4.20.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Host.settle();
        assertEquals("£4.20", text(main, R.id.balance));
    }

    @Test
    public void anAccountRefreshAfterTheCardListsViewIsGoneIsTakenQuietly() {
        FragmentActivity main = (FragmentActivity) Site.logIn("alice", "oyster123");
        Fragment cardList = main.getSupportFragmentManager().findFragmentById(R.id.card_selection_fragment);
        // Detaching destroys the list's view while the fragment stays in the manager, and the
        // account broadcast then arrives with no list view.
        main.getSupportFragmentManager().beginTransaction().detach(cardList).commit();
        Host.settle();

        main.sendBroadcast(new Intent("get_account"));
        Host.settle();

        assertEquals("£12.30", text(main, R.id.balance));
    }

    @Test
    public void refreshFetchesTheBalancesAgainShowingProgressMeanwhile() throws Exception {
        Activity main = Site.logIn("alice", "oyster123");
        site.change("123456789012 12.30", "123456789012 9.99");
        BalanceFragment balance = (BalanceFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.balance_fragment);

        // The menu is built by hand so its items can be inspected. It is created, refresh is
        // selected, and then it is prepared so the refresh item gets its action view while the
        // fetch is still pending.
        Menu menu = new RoboMenu(main);
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_refresh_balance));
        main.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertTrue(balance.getRefreshState());
        assertNotNull(menu.findItem(R.id.menu_refresh_balance).getActionView());

        // Once the fetch settles, the refresh state drops and the new site balance of £9.99 shows.
        Host.settle();
        assertFalse(balance.getRefreshState());
        assertEquals("£9.99", text(main, R.id.balance));
    }

    @Test
    public void refreshOfflineTurnsTheBalanceRedAndShowsTheOfflineBar() {
        Activity main = Site.logIn("alice", "oyster123");
        Oyster.getInstance().setConnected(false);

        Host.selectMenuItem(main, R.id.menu_refresh_balance);

        // An offline refresh keeps the old balance but colours it no_internet_red, and tapping the
        // offline bar hides the bar.
        assertEquals(main.getResources().getColor(R.color.no_internet_red), ((TextView) main.findViewById(R.id.balance)).getCurrentTextColor());
        View offline = main.findViewById(R.id.offline);
        assertTrue(offline.isShown());
        offline.performClick();
        assertFalse(offline.isShown());
    }

    @Test
    public void aTflErrorForOneCardIsToastedAndNoBalanceIsWritten() throws Exception {
        Activity main = Site.logIn("alice", "oyster123");
        // The first card changes to 1.00 and the second card disappears from the site, so the
        // refresh meets an error for the second card.
        site.change("123456789012 12.30", "123456789012 1.00");
        site.change("card 210987654321 4.20\n", "");

        Host.selectMenuItem(main, R.id.menu_refresh_balance);

        assertEquals("The card you selected is not registered to your account.", ShadowToast.getTextOfLatestToast());
        // The first card still reads £12.30 rather than £1.00, so a failure on one card stops
        // every balance in that refresh from being written.
        assertEquals("£12.30", new DatabaseCardReader().getCardBalance("123456789012"));
    }
}
