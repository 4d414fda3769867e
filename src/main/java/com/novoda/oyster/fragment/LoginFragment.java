/*
 * Login screen: checks that both fields are long enough, starts a login loader behind a loading
 * dialog, then either finishes the activity and opens the main screen or shows the error and
 * shakes the fields. Whether the error was visible is saved and restored across recreation. Both
 * buttons first check connectivity; the register button opens a page in a web view.
 */
package com.novoda.oyster.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.novoda.oyster.R;
import com.novoda.oyster.application.Oyster;
import com.novoda.oyster.builder.IntentFactory;
import com.novoda.oyster.loader.LoginLoader;
import com.novoda.oyster.util.AnalyticsEventTracker;

import pojo.LoginHelper;

public class LoginFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoginHelper>, View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {

    /**
     * Destroyed after each result, so the next attempt's initLoader creates a fresh LoginLoader
     * with the current field text.
     */
    public static final int LOGIN_LOADER = 0;

    /**
     * Registration page opened by the register button.
     */
    private static final String REGISTER_URL = "https://oyster.tfl.gov.uk/oyster/link/0004.do";

    /**
     * Bundle key for whether the error text was visible.
     */
    private static final String STATE_FAILED = "login_failure";
    /**
     * Loaded in onCreateView and played on both fields when login fails.
     */
    private Animation shake;

    private EditText username;
    private EditText password;
    private Button loginButton;
    private Button registerButton;
    private TextView loginError;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here; the fragment manager adds the returned view.
        View layout = inflater.inflate(R.layout.fragment_login, container, false);
        findViews(layout);
        setListeners();
        shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        return layout;
    }

    private void findViews(View layout) {
        username = (EditText) layout.findViewById(R.id.login_username);
        password = (EditText) layout.findViewById(R.id.login_password);
        loginButton = (Button) layout.findViewById(R.id.login_button);
        registerButton = (Button) layout.findViewById(R.id.register_button);
        loginError = (TextView) layout.findViewById(R.id.login_error);
    }

    private void setListeners() {
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        username.addTextChangedListener(this);
        password.addTextChangedListener(this);
        password.setOnEditorActionListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the visibility is restored, not the message set by loginFailed or onClick.
        if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_FAILED)) {
            loginError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_FAILED, loginError.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Without a connection neither button does anything except show the message.
        if (!Oyster.getInstance().isConnected()) {
            loginError.setText(R.string.internet_not_available);
            loginError.setVisibility(View.VISIBLE);
        } else {
            switch (v.getId()) {
                case R.id.login_button:
                    startLogin();
                    break;
                case R.id.register_button:
                    startActivity(IntentFactory.getWebView(REGISTER_URL));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v.getId() == R.id.login_password) {
            // IME_NULL is the action id for the enter key; returning false leaves the default
            // editor handling in place.
            if (actionId == EditorInfo.IME_NULL) {
                startLogin();
            }
        }
        return false;
    }

    private void startLogin() {
        // Too-short input does nothing; afterTextChanged also keeps the login button disabled in
        // that case.
        if (isInputValid()) {
            loginError.setVisibility(View.GONE);
            showLoading(R.string.login_loading);
            // If a loader with this id still existed, initLoader would reuse it with its old
            // credentials; onLoadFinished destroys it to prevent that.
            getLoaderManager().initLoader(LOGIN_LOADER, null, this);
        }
    }

    @Override
    public Loader<LoginHelper> onCreateLoader(int id, Bundle args) {
        // Credentials are read once, when the loader is created.
        return new LoginLoader(Oyster.getInstance(), getUsername(), getPassword());
    }

    @Override
    public void onLoadFinished(Loader<LoginHelper> loader, LoginHelper result) {
        dismissLoading();
        getLoaderManager().destroyLoader(LOGIN_LOADER);
        if (result.isSuccessful()) {
            // The login activity is finished before the main screen starts, so back does not
            // return to it.
            getActivity().finish();
            startActivity(IntentFactory.getMain());
        } else {
            loginFailed(result.getMessage());
        }
    }

    private void loginFailed(String message) {
        AnalyticsEventTracker.loginFailed();
        loginError.setVisibility(View.VISIBLE);
        loginError.setText(message);
        username.startAnimation(shake);
        password.startAnimation(shake);
    }

    @Override
    public void onLoaderReset(Loader<LoginHelper> loader) {
        loader.reset();
    }

    private void showLoading(int messageId) {
        DialogFragment loadingDialog = LoggingInDialog.newInstance(messageId);
        loadingDialog.show(getFragmentManager(), "loading");
    }

    private void dismissLoading() {
        // Looked up by the tag used in showLoading; nothing happens if the dialog is not there.
        Fragment frag = getFragmentManager().findFragmentByTag("loading");
        if (frag != null) {
            LoggingInDialog loading = (LoggingInDialog) frag;
            loading.getDialog().dismiss();
        }
    }

    private boolean isInputValid() {
        // Both fields need at least 3 characters: "abc" and "xyz" pass, "ab" fails.
        return getUsername().length() > 2 && getPassword().length() > 2;
    }

    private String getUsername() {
        return username.getText().toString();
    }

    private String getPassword() {
        return password.getText().toString();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields register this watcher, so an edit in either re-evaluates the button.
        loginButton.setEnabled(isInputValid());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

}
