package com.novoda.oyster.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.novoda.oyster.R;

/**
 * The balance tab: the card list beside the checked card's balance, and the menu their fragments
 * handle. While a refresh runs, the refresh item shows a progress view.
 */
public class BalanceMain extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_balance_main, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_balance_main, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        BalanceFragment balanceFragment = (BalanceFragment) getFragmentManager().findFragmentById(R.id.balance_fragment);
        if (balanceFragment != null && balanceFragment.getRefreshState()) {
            menu.findItem(R.id.menu_refresh_balance).setActionView(R.layout.menu_item_refresh);
        } else {
            menu.findItem(R.id.menu_refresh_balance).setActionView(null);
        }
    }

}
