/*
 * Shows an indeterminate progress dialog whose text is the string resource id that newInstance put
 * in the fragment arguments.
 */
package com.novoda.oyster.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * A progress dialog showing the message given to newInstance.
 */
public class LoggingInDialog extends BaseDialogFragment {

    private static final String EXTRA_MESSAGE_ID = "message_id";

    public static LoggingInDialog newInstance(int messageId) {
        LoggingInDialog dialog = new LoggingInDialog();
        Bundle args = new Bundle();
        // The id is kept in the arguments rather than a field, so it is there again when the
        // framework recreates the fragment.
        args.putInt(EXTRA_MESSAGE_ID, messageId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(getArguments().getInt(EXTRA_MESSAGE_ID)));
        dialog.setIndeterminate(true);
        // Back and outside taps do nothing, so the code that showed the dialog must dismiss it.
        setCancelable(false);
        return dialog;
    }

}
