package com.novoda.oyster.fragment;

import com.actionbarsherlock.app.SherlockDialogFragment;

/**
 * Base of the app's dialogs.
 */
public class BaseDialogFragment extends SherlockDialogFragment {
}
