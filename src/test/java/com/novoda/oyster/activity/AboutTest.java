/*
 * Drives the About screen from a logged-in main screen: it checks the version summary, follows the
 * licences, terms and privacy preferences, then presses home. The click helper calls each
 * preference's own click listener rather than touching a view, then returns whatever activity is
 * in front. Each opened page is therefore finished before the next preference is clicked from
 * About.
 */
package com.novoda.oyster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;

import androidhost.Host;

import com.novoda.oyster.R;
import com.novoda.oyster.Site;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Rule
    public final Site site = new Site();

    @SuppressWarnings("deprecation")
    private static Activity click(PreferenceActivity about, String key) {
        // findPreference returns null for an unknown key, so a wrong key fails here with a
        // NullPointerException.
        Preference preference = about.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        Host.settle();
        return Host.front();
    }

    @Test
    @SuppressWarnings("deprecation")
    public void aboutShowsTheVersionAndOpensLicencesTermsAndPrivacy() throws Exception {
        Host.selectMenuItem(Site.logIn("alice", "oyster123"), R.id.menu_about);
        PreferenceActivity about = (PreferenceActivity) Host.front();
        assertEquals(AboutActivity.class, about.getClass());
        assertEquals("1.0", about.findPreference("version").getSummary().toString());

        Activity licences = click(about, "licenses");
        assertEquals(LicensesActivity.class, licences.getClass());
        assertTrue(Host.screen(licences).contains("ActionBarSherlock"));
        licences.finish();

        // Terms and privacy open in the in-app web view on bundled asset pages, and the licences
        // screen lists ActionBarSherlock.
        assertEquals("file:///android_asset/termsandconditions.html", Site.webPage(click(about, "terms")));
        Host.front().finish();
        assertEquals("file:///android_asset/privacy.html", Site.webPage(click(about, "privacy")));
        // Opening each bundled asset shows that the URLs asserted above name files that ship with
        // the app, because open throws if one is missing.
        for (String page : new String[] {"termsandconditions.html", "privacy.html"}) {
            about.getAssets().open(page).close();
        }

        // Home is sent as an options-panel item with android.R.id.home, which must finish About.
        about.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        assertTrue(about.isFinishing());
    }
}
