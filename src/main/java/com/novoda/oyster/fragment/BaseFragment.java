package com.novoda.oyster.fragment;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Keeps the context of the activity the fragment is attached to.
 */
public class BaseFragment extends SherlockFragment {

    protected Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

}
