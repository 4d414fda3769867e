/*
 * Shows the stored balance of the checked card and drives balance refreshes. onActivityCreated
 * registers a BalanceUpdateReceiver that calls back into this fragment. Refreshes and card loads
 * are requested by starting services built by ServiceFactory, and their outcomes return through
 * onBalancesUpdated, onBalanceFromDb, onBalanceUpdateFailed and onTFLError. The refreshing flag
 * blocks overlapping refreshes and drives the action bar menu, while refreshFailed decides which
 * callback the hosting activity, which must implement OnBalanceRefreshUpdate, gets once a balance
 * is shown.
 */
package com.novoda.oyster.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.novoda.oyster.R;
import com.novoda.oyster.application.Oyster;
import com.novoda.oyster.builder.ServiceFactory;
import com.novoda.oyster.database.DatabaseCardReader;
import com.novoda.oyster.interfaces.OnBalanceRefreshUpdate;
import com.novoda.oyster.interfaces.OnCardUpdatedListener;
import com.novoda.oyster.interfaces.OnTFLErrorListener;
import com.novoda.oyster.receiver.BalanceUpdateReceiver;
import com.novoda.oyster.util.AnalyticsEventTracker;
import com.novoda.oyster.util.CheckedItemManager;

public class BalanceFragment extends BaseFragment implements OnCardUpdatedListener, OnTFLErrorListener {

    private static final boolean START_REFRESH = true;
    private static final boolean STOP_REFRESH = false;
    /**
     * Compared with the stored card count to decide between showing the initial progress bar and
     * loading a card.
     */
    private static final int NO_CARDS_FOUND = 0;

    private final DatabaseCardReader cardReader = new DatabaseCardReader();
    /**
     * Created and registered in onActivityCreated and unregistered in onDestroy.
     */
    private BalanceUpdateReceiver balanceUpdateReceiver;
    /**
     * The host activity, set in onAttach, told whether the shown balance came after a successful
     * or a failed refresh.
     */
    private OnBalanceRefreshUpdate lastUpdatedListener;

    private TextView balanceText;
    private TextView errorText;
    private ProgressBar progressBar;

    /**
     * Changed only in setActionBarRefresh; while true, startRefresh ignores further refresh
     * requests.
     */
    private boolean refreshing = false;
    /**
     * Set when a refresh is tried offline or an online update fails, and cleared by
     * onBalancesUpdated; setLastUpdate reads it.
     */
    private boolean refreshFailed = false;

    /**
     * displayCard loads only when the requested position differs from this value, and the top-up
     * and add-card services receive it.
     */
    private int cardPosition = 0xff;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_balance, container, false);
        initTextViews(layout);
        progressBar = (ProgressBar) layout.findViewById(R.id.initial_balance_fetch);
        return layout;
    }

    private void initTextViews(View layout) {
        balanceText = (TextView) layout.findViewById(R.id.balance);
        errorText = (TextView) layout.findViewById(R.id.error);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rethrows the cast failure with a message naming the interface the host activity must
        // implement.
        try {
            lastUpdatedListener = (OnBalanceRefreshUpdate) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnBalanceRefreshUpdate");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered before any load is requested, so the results of that request can reach this
        // fragment.
        initCardRefreshReceiver();
        // When restoring from saved state neither branch runs, so no progress bar is shown and no
        // card is loaded here.
        if (savedInstanceState == null) {
            // With no stored cards, only the progress bar is shown; no fetch is started.
            if (cardReader.getCardCount() == NO_CARDS_FOUND) {
                createInitialBalance();
            } else {
                displayCard(CheckedItemManager.getChecked());
            }
        }
    }

    private void createInitialBalance() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void initCardRefreshReceiver() {
        balanceUpdateReceiver = BalanceUpdateReceiver.create();
        balanceUpdateReceiver.setOnCardRefreshedListener(this);
        balanceUpdateReceiver.setOnTFLErrorListener(this);
        Oyster.getInstance().registerReceiver(balanceUpdateReceiver, balanceUpdateReceiver.getIntentFilter());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_topup_card) {
            AnalyticsEventTracker.topupCard();
            topUpUrl();

        } else if (item.getItemId() == R.id.menu_add_card) {
            AnalyticsEventTracker.addCard();
            addCardUrl();

        } else if (item.getItemId() == R.id.menu_refresh_balance) {
            AnalyticsEventTracker.manualRefresh();
            startRefresh();
        }

        return super.onOptionsItemSelected(item);
    }

    private void topUpUrl() {
        Oyster.getInstance().startService(ServiceFactory.getTopUrlWebView(cardPosition));
    }

    private void addCardUrl() {
        Oyster.getInstance().startService(ServiceFactory.getAddCardWebView(cardPosition));
    }

    private void startRefresh() {

        // A refresh is ignored while the initial progress bar is visible or another refresh is
        // running, so service requests don't overlap.
        if (progressBar.getVisibility() != View.VISIBLE && !refreshing) {

            if (Oyster.getInstance().isConnected()) {
                refreshBalance();
            } else {
                // The offline path never touches the refreshing flag, so the user can retry
                // straight away.
                attemptedRefreshWithoutNetwork();
            }
        }
    }

    private void refreshBalance() {
        // Set before the service starts, so a second tap is rejected by startRefresh.
        setRefreshing(START_REFRESH);

        // With stored cards every balance is updated; with none the account service runs instead.
        if (cardReader.getCardCount() > 0) {
            Oyster.getInstance().startService(ServiceFactory.getUpdateAllBalance());
        } else {
            Oyster.getInstance().startService(ServiceFactory.getAccountService());
        }
    }

    /**
     * Starting only changes the action bar state; stopping also hides the initial progress bar.
     */
    private void setRefreshing(boolean isRefreshing) {
        setActionBarRefresh(isRefreshing);
        if (!isRefreshing) {
            dismissInitialProgressBar();
        }
    }

    private void dismissInitialProgressBar() {
        // progressBar stays null until onCreateView runs.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void attemptedRefreshWithoutNetwork() {
        refreshFailed = true;
        balanceText.setTextColor(getResources().getColor(R.color.no_internet_red));
        lastUpdatedListener.onOfflineOrFailedRefreshed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Oyster.getInstance().unregisterReceiver(balanceUpdateReceiver);
    }

    @Override
    public void onTFLError(String error) {
        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBalanceUpdateFailed(String errorCode) {
        // Any other error code is ignored.
        if (errorCode.equals("action_update_card_failed")) {
            onlineCardUpdateFailed();
        } else if (errorCode.equals("action_balance_from_db_failed")) {
            // When reading a balance from the database fails, an online update of all balances is
            // started without setting the refreshing flag.
            Oyster.getInstance().startService(ServiceFactory.getUpdateAllBalance());
        }
    }

    private void onlineCardUpdateFailed() {
        // Skipped once detached, since getResources needs an attached activity.
        if (getActivity() != null) {
            dismissInitialProgressBar();
            setRefreshing(STOP_REFRESH);
            balanceText.setTextColor(getResources().getColor(R.color.no_internet_red));
            // Still loads the stored balance of the checked card, so the last known value shows in
            // red.
            Oyster.getInstance()
                    .startService(ServiceFactory.getCardBalanceFromDbService(CheckedItemManager.getChecked()));
            refreshFailed = true;
            handleBlankBalanceText();
        }
    }

    private void handleBlankBalanceText() {
        // If no balance is shown yet but error text exists, the error replaces the balance;
        // otherwise the host is told the refresh failed.
        if (TextUtils.isEmpty(balanceText.getText()) && !TextUtils.isEmpty(errorText.getText())) {
            showErrorText();
        } else {
            lastUpdatedListener.onOfflineOrFailedRefreshed();
        }
    }

    @Override
    public void onBalancesUpdated() {
        // Clears the failure state and grey text, then reloads the checked card so onBalanceFromDb
        // shows the new value.
        refreshFailed = false;
        setRefreshing(STOP_REFRESH);
        balanceText.setTextColor(getResources().getColor(R.color.dark_grey));
        loadNewCard(CheckedItemManager.getChecked());
    }

    @Override
    public void onBalanceFromDb(String balance) {
        showBalanceText();
        balanceText.setText(balance);

        // An empty balance leaves the host unnotified.
        if (!TextUtils.isEmpty(balanceText.getText())) {
            setLastUpdate();
        }
    }

    private void setLastUpdate() {
        if (refreshFailed) {
            lastUpdatedListener.onOfflineOrFailedRefreshed();
        } else {
            lastUpdatedListener.onRefresh();
        }
    }

    /**
     * Called by the host when a card is chosen; e.g. with cardPosition 2, displayCard(2) loads
     * nothing and displayCard(3) stores 3 and loads it.
     */
    public void displayCard(final int position) {
        if (cardPosition != position) {
            cardPosition = position;
            loadNewCard(position);
        }
    }

    private void loadNewCard(int position) {
        Oyster.getInstance().startService(ServiceFactory.getCardBalanceFromDbService(position));
    }

    private void setActionBarRefresh(boolean state) {
        try {
            // The menu is invalidated only on a real change; if getting the activity fails, the
            // exception is swallowed after the flag has already changed.
            if (refreshing != state) {
                refreshing = state;
                getSherlockActivity().invalidateOptionsMenu();
            }
        } catch (Exception e) {
            return;
        }
    }

    public void displayAccountFailed() {
        dismissInitialProgressBar();
        // shows no account error text
        showErrorText();
    }

    private void showErrorText() {
        errorText.setText(getString(R.string.account_error_text));
        balanceText.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
    }

    private void showBalanceText() {
        balanceText.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
    }

    public boolean getRefreshState() {
        return refreshing;
    }

}
