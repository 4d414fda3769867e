/*
 * Shows the card list from the card content provider, keeps one row checked, and tells the balance
 * fragment which card to display. On activity creation it sets single-choice mode, registers a
 * refresh receiver, starts the account service and has the balance fragment show the stored
 * position; the cursor loader starts only when a refresh arrives. The checked position lives in
 * CheckedItemManager, and setListShown applies it again after each load. A long press or the edit
 * menu item starts an action mode whose callback can open the alarm dialog or toggle card
 * editability, which writes to the database and reloads the list.
 */
package com.novoda.oyster.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.MenuItem;
import com.novoda.oyster.R;
import com.novoda.oyster.actionmode.CardSelectionCallback;
import com.novoda.oyster.actionmode.EditCardActions;
import com.novoda.oyster.adapter.CardListAdapter;
import com.novoda.oyster.application.Oyster;
import com.novoda.oyster.builder.ServiceFactory;
import com.novoda.oyster.database.DatabaseCardWriter;
import com.novoda.oyster.interfaces.OnAccountRefreshed;
import com.novoda.oyster.interfaces.OnViewPagerStateChange;
import com.novoda.oyster.provider.CardProvider;
import com.novoda.oyster.receiver.AccountRefreshReceiver;
import com.novoda.oyster.util.CheckedItemManager;
import com.novoda.oyster.util.Log;

public class CardSelectionFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemLongClickListener, OnAccountRefreshed,
        CardSelectionCallback {

    /**
     * Row checked when the list is set up in onActivityCreated, replacing any position stored
     * earlier.
     */
    private static final int DEFAULT_POSITION = 0;

    /**
     * The same id is used by initLoader and restartLoader, so both act on one loader.
     */
    private static final int LOADER_CURSOR = 1;

    /**
     * Set from the hosting activity in onAttach; if the cast fails it is only logged and this
     * stays null, yet it is still passed to the action mode.
     */
    private OnViewPagerStateChange viewPagerCallback;
    /**
     * Application context, not the activity; used to build the cursor loader and the list adapter.
     */
    private Context context;

    private AccountRefreshReceiver accountRefreshReceiver;
    private ProgressBar progress;

    /**
     * The last started action mode, kept so onPause can finish it.
     */
    private ActionMode mMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onOptionsItemSelected to receive the edit item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            viewPagerCallback = (OnViewPagerStateChange) activity;
        } catch (ClassCastException e) {
            Log.e("Activity must implement OnViewPagerStateChange");
        }
        context = activity.getApplicationContext();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends any open edit action mode when the screen is left.
        finishActionMode();
    }

    private void finishActionMode() {
        if (mMode != null) {
            mMode.finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        // The edit item starts the same action mode as a long press; other items go to the base
        // class.
        if (item.getItemId() == R.id.menu_edit_card) {
            startActionMode();
            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_card_selection, null);
        // The progress bar must be found here, since setListShown and onAccountRefreshFailed use
        // it.
        findViews(layout);
        return layout;
    }

    private void findViews(View layout) {
        progress = (ProgressBar) layout.findViewById(R.id.list_progress_bar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: the list is set up first, the receiver is registered before the service
        // is started so its refresh broadcast reaches this fragment, then the balance fragment
        // reads the position initList just stored.
        initList();
        initAccountRefreshReceiver();
        Oyster.getInstance().startService(ServiceFactory.getAccountService());
        updateBalanceFragment();
    }

    private void initList() {
        // Single choice, so setItemChecked leaves exactly one row marked.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setOnItemLongClickListener(this);
        // Also writes 0 into CheckedItemManager, so the following updateBalanceFragment() call
        // shows card 0.
        setChecked(DEFAULT_POSITION);
    }

    private void initAccountRefreshReceiver() {
        accountRefreshReceiver = AccountRefreshReceiver.create();
        accountRefreshReceiver.setOnAccountRefreshedListener(this);
        // Registered on the application object; onDestroy unregisters it, not onDestroyView.
        Oyster.getInstance().registerReceiver(accountRefreshReceiver, AccountRefreshReceiver.getIntentFilter());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Oyster.getInstance().unregisterReceiver(accountRefreshReceiver);
    }

    @Override
    public void onAccountRefreshed() {
        // The card list loader is first started here, after a refresh, not at creation. initLoader
        // reuses a loader that already exists for LOADER_CURSOR. The list is read only while its
        // view exists: a refresh can arrive after the view was destroyed.
        invokeLoader();
        if (getView() != null) {
            updateBalanceFragment(getListView().getCheckedItemPosition());
        }
    }

    private void invokeLoader() {
        // The loader manager is only used while the fragment is attached.
        if (getActivity() != null) {
            getLoaderManager().initLoader(LOADER_CURSOR, null, this);
        }
    }

    @Override
    public void onAccountRefreshFailed() {
        Log.e("Account refresh failed");
        // No load will call setListShown(true) after a failure, so the spinner is hidden here.
        progress.setVisibility(View.GONE);
        showAccountFailedError();
    }

    private void showAccountFailedError() {
        // The cast assumes the layout holds a BalanceFragment under this id.
        BalanceFragment balanceFrag = (BalanceFragment) getFragmentManager().findFragmentById(R.id.balance_fragment);
        balanceFrag.displayAccountFailed();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Stored in CheckedItemManager as well, so later reloads restore the same row.
        setChecked(position);
        updateBalanceFragment(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {
        setChecked(pos);
        updateBalanceFragment(pos);
        startActionMode();
        // Returning true consumes the long press so no ordinary click follows it.
        return true;
    }

    private void startActionMode() {
        // The action mode callback receives the list, this fragment as CardSelectionCallback, and
        // the pager callback.
        mMode = getSherlockActivity().startActionMode(new EditCardActions(getListView(), this, viewPagerCallback));
    }

    private void updateBalanceFragment() {
        updateBalanceFragment(CheckedItemManager.getChecked());
    }

    private void updateBalanceFragment(int position) {
        // Skipped when detached, for example when a refresh arrives after the fragment left its
        // activity.
        if (getActivity() != null) {
            BalanceFragment balanceFrag = (BalanceFragment) getFragmentManager().findFragmentById(R.id.balance_fragment);
            balanceFrag.displayCard(position);
        }
    }

    @Override
    public void setChecked(int position) {
        CheckedItemManager.setChecked(position);
        getListView().setItemChecked(position, true);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        // All rows and columns from the provider, sorted by the "position" column.
        return new CursorLoader(context, CardProvider.CONTENT_URI, null, null, null, "position");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The first load builds the adapter; each later load hands the new cursor to the existing
        // one.
        if (getListAdapter() == null && getActivity() != null) {
            setListAdapter(new CardListAdapter(context, cursor));
        } else {
            ((CardListAdapter) getListAdapter()).changeCursor(cursor);
        }
        // Calls the override below, which hides the spinner and re-checks the stored row.
        setListShown(true);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The instanceof check covers the case where the adapter is already null.
        if (getListAdapter() instanceof CardListAdapter) {
            ((CardListAdapter) getListAdapter()).changeCursor(null);
        }
        setListAdapter(null);
    }

    @Override
    public void setListShown(boolean shown) {
        // Overridden so the layout's own progress bar stands in for the base list's; showing the
        // list applies the stored checked row to the newly loaded rows.
        if (shown) {
            progress.setVisibility(View.GONE);
            setChecked(CheckedItemManager.getChecked());
        } else {
            progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showCardAlarmDialog(String cardNumber) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("card_alarm_dialog_fragment");
        // Removes any alarm dialog already shown under the same tag, so only one is on screen.
        if (prev != null) {
            ft.remove(prev);
        }
        // With the transaction on the back stack, pressing back pops it and dismisses the dialog.
        ft.addToBackStack(null);

        showAlarmDialog(cardNumber, ft);
    }

    private void showAlarmDialog(String cardNumber, FragmentTransaction ft) {
        CardAlarmDialog.newInstance(cardNumber).show(ft, "card_alarm_dialog_fragment");
    }

    @Override
    public void updateCardsVisualState(boolean isEditable) {
        // The editable flag is written to the card rows first, then the loader is restarted so the
        // list queries again and reflects it.
        new DatabaseCardWriter().makeCardsEditable(isEditable);
        restartLoader();
    }

    @Override
    public void restartLoader() {
        if (getActivity() != null) {
            // restartLoader, unlike initLoader, drops the current loader and runs a new query.
            getLoaderManager().restartLoader(LOADER_CURSOR, null, this);
        }
    }
}
