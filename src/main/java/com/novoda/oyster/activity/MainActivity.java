/*
 * Acts as the entry screen: it sends the user to login unless credentials are stored, and
 * otherwise builds two tabs, balance and nearby points, on a ManualViewPager tied to a TabHost.
 * Refresh results arrive through OnBalanceRefreshUpdate and update the last-updated line and an
 * offline banner. Paging lock requests arrive through OnViewPagerStateChange and also hide or show
 * the tab strip. Logging out stops the balance update service, clears the credentials, widget
 * settings and card table, refreshes the widgets, and returns to login.
 */
package com.novoda.oyster.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.novoda.oyster.R;
import com.novoda.oyster.User;
import com.novoda.oyster.adapter.TabsAdapter;
import com.novoda.oyster.application.Oyster;
import com.novoda.oyster.appwidget.util.WidgetUpdater;
import com.novoda.oyster.builder.IntentFactory;
import com.novoda.oyster.builder.ServiceFactory;
import com.novoda.oyster.database.DatabaseCardReader;
import com.novoda.oyster.database.OysterTable;
import com.novoda.oyster.fragment.BalanceMain;
import com.novoda.oyster.fragment.NearbyPointsMain;
import com.novoda.oyster.interfaces.OnBalanceRefreshUpdate;
import com.novoda.oyster.interfaces.OnViewPagerStateChange;
import com.novoda.oyster.util.SharedPrefsHelper;
import com.novoda.oyster.view.ManualViewPager;

public class MainActivity extends OysterActivity implements OnBalanceRefreshUpdate, OnViewPagerStateChange {

    /**
     * Built through User's no-argument constructor, which uses the application instance rather
     * than this activity.
     */
    private final User user = new User();

    /**
     * Set only by initTabAdapter, so it stays null when the activity diverts to login.
     */
    private ManualViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        if (user.hasCredentials()) {
            initLoggedInViews();
        } else {
            divertToLogin();
        }
    }

    private void initLoggedInViews() {
        initActionBar();
        initTabAdapter();
    }

    private void initActionBar() {
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void initTabAdapter() {
        pager = (ManualViewPager) findViewById(R.id.main_pager);

        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);

        // A TabHost outside a TabActivity needs setup() before any tab is added.
        tabHost.setup();

        TabsAdapter tabsAdapter = new TabsAdapter(this, tabHost, pager);
        addTabsToAdapter(tabsAdapter, tabHost);
    }

    private void addTabsToAdapter(TabsAdapter tabsAdapter, TabHost tabHost) {
        tabsAdapter.addTab(tabHost.newTabSpec(getString(R.string.balance_label)), BalanceMain.class, null);
        tabsAdapter.addTab(tabHost.newTabSpec(getString(R.string.nearby_points_label)), NearbyPointsMain.class, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.activity_balance, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Defaults to handled, so only the fallback branch consults the superclass.
        boolean handled = true;

        if (item.getItemId() == R.id.menu_logout) {
            logOut();
        } else if (item.getItemId() == R.id.menu_about) {
            startActivity(IntentFactory.getAbout());
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void logOut() {
        Oyster.getInstance().stopService(ServiceFactory.getUpdateAllBalance());

        user.clearCredentials();
        SharedPrefsHelper.clearWidgetPrefs();

        OysterTable.dropTable();
        // Widgets are refreshed after the table is dropped, so they redraw from the cleared data.
        WidgetUpdater.updateAllWidgets(this);

        divertToLogin();
    }

    private void divertToLogin() {
        startActivity(IntentFactory.getLogin());
        // Finishing removes this screen, so Back from the login screen does not return here.
        finish();
    }

    @Override
    public void onRefresh() {
        updateLastUpdatedText();
        hideOfflineStatus();
    }

    @Override
    public void onOfflineOrFailedRefreshed() {
        // The last-updated text changes on any outcome, but the banner appears only when there is
        // no connection; a failed refresh while online shows nothing extra.
        updateLastUpdatedText();

        if (!Oyster.getInstance().isConnected()) {
            showOfflineStatus();
        }
    }

    private void updateLastUpdatedText() {
        TextView lastUpdated = (TextView) findViewById(R.id.last_updated);
        // Joins the label with the last-updated value, read fresh from the database on each call.
        lastUpdated.setText(getString(R.string.last_updated) + new DatabaseCardReader().getLastUpdated());
    }

    private void showOfflineStatus() {
        View status = findViewById(R.id.offline);
        status.setVisibility(View.VISIBLE);
        status.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up_bottom));

        // Tapping the banner dismisses it through the same path a successful refresh uses.
        status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOfflineStatus();
            }
        });
    }

    private void hideOfflineStatus() {
        View status = findViewById(R.id.offline);

        // Acts only when the banner is visible, so repeated successful refreshes do not replay the
        // slide-down animation.
        if (status.getVisibility() == View.VISIBLE) {
            status.setVisibility(View.GONE);
            status.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down_bottom));
        }
    }

    @Override
    public void onViewPagerStateChange(boolean state) {
        // EditCardActions passes false when its mode starts, which locks paging and hides the
        // tabs, and true when it ends.
        pager.setPagingEnabled(state);

        if (state) {
            showTabs();
        } else {
            hideTabs();
        }
    }

    private void hideTabs() {
        findViewById(android.R.id.tabs).setVisibility(View.GONE);
    }

    private void showTabs() {
        findViewById(android.R.id.tabs).setVisibility(View.VISIBLE);
    }

}
