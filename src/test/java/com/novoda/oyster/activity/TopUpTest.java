/*
 * Checks the card actions on the main screen. Top up and add card open pages of the site in the
 * web view, and top up carries the app's session into the web view's cookies. The helper logs in
 * and taps the second row so the menu acts on card 210987654321 rather than the first card.
 */
package com.novoda.oyster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.CookieManager;
import android.widget.ListView;

import androidhost.Host;

import com.novoda.oyster.R;
import com.novoda.oyster.Site;
import com.novoda.oyster.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TopUpTest {

    @Rule
    public final Site site = new Site();

    private Activity loggedInWithSecondCardChecked() {
        Activity main = Site.logIn("alice", "oyster123");
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // Position 1 is the second card, and the row view, position and id are passed as a real
        // tap would pass them.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Host.settle();
        return main;
    }

    @Test
    public void topUpOpensTheCardsTopUpPageWithTheAppsSession() {
        Host.selectMenuItem(loggedInWithSecondCardChecked(), R.id.menu_topup_card);

        Activity web = Host.front();
        assertEquals(WebViewActivity.class, web.getClass());
        assertEquals("https://oyster.tfl.gov.uk/oyster/topup.do?cardId=210987654321", Site.webPage(web));
        // The web page reuses the app's login through a JSESSIONID cookie for the site's host,
        // holding the same session id that User stores.
        assertTrue(CookieManager.getInstance().getCookie("oyster.tfl.gov.uk").contains("JSESSIONID=" + new User().getSessionId()));
    }

    @Test
    public void addCardOpensTheSitesAddCardPage() {
        Host.selectMenuItem(loggedInWithSecondCardChecked(), R.id.menu_add_card);

        assertEquals("https://oyster.tfl.gov.uk/oyster/addCard.do", Site.webPage(Host.front()));
    }

    @Test
    public void aCardTheSiteNoLongerHasClosesThePageAndShowsTheSitesError() throws Exception {
        Activity main = loggedInWithSecondCardChecked();
        // Removing the second card's line from the site's data makes the selected card unknown
        // there. Top up then stays on the main screen and toasts the site's message instead of
        // opening a page.
        site.change("card 210987654321 4.20\n", "");

        Host.selectMenuItem(main, R.id.menu_topup_card);

        assertEquals(main, Host.front());
        assertEquals("The card you selected is not registered to your account.", ShadowToast.getTextOfLatestToast());
    }
}
