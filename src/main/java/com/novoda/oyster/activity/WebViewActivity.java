/*
 * Shows a page in a full-screen WebView with JavaScript and zoom enabled, with a progress spinner
 * while each page loads. On a fresh start it clears all cookies and loads the URL from the intent
 * extra; on recreation it restores the previous WebView state instead. A CardUrlReceiver may
 * deliver a card URL; before loading it, the activity sets the session id stored by User as a
 * cookie, so the page uses that session. Back moves through page history before leaving, and the
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.novoda.oyster.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.novoda.oyster.User;
import com.novoda.oyster.interfaces.OnCardUrlFetched;
import com.novoda.oyster.receiver.CardUrlReceiver;

public class WebViewActivity extends OysterActivity implements OnCardUrlFetched {

    public static final String EXTRA_URL = "URL";

    /**
     * Cookie name and domain used to pass the stored session id to the site.
     */
    private static final String SESSION_ID_COOKIE = "JSESSIONID";
    private static final String DOMAIN = "oyster.tfl.gov.uk";

    private WebView webView;
    private CardUrlReceiver cardDetailsReceiver;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initCardDetailsReceiver();

        initInitialUrl(savedInstanceState);
    }

    private void initView() {
        // Window features must be requested before setContentView, which is why this comes first
        // in initView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setupWebView();

        initActionBar();
        initProgress();

        setContentView(webView);
    }

    private void setupWebView() {
        webView = new WebView(this);
        webView.setWebViewClient(new OysterWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    private void initActionBar() {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void initProgress() {
        setProgressBarVisibility(true);
        setProgressBarIndeterminateVisibility(true);
    }

    private void initCardDetailsReceiver() {
        cardDetailsReceiver = CardUrlReceiver.create();
        cardDetailsReceiver.setOnCardRefreshedListener(this);
        registerReceiver(cardDetailsReceiver, cardDetailsReceiver.getIntentFilter());
    }

    private void initInitialUrl(Bundle savedInstanceState) {
        if (savedInstanceState != null) {

            restoreUrl(savedInstanceState);

        } else if (getIntent() != null && getIntent().hasExtra(EXTRA_URL)) {

            String url = getIntent().getStringExtra(EXTRA_URL);

            // A load from the intent clears every cookie first, so no session from an earlier
            // visit carries over.
            resetSession();
            loadUrl(url);

        }
    }

    private void resetSession() {
        // CookieSyncManager needs an instance created before cookies are handled or synced.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    private void restoreUrl(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onCardUrlFetched(String url) {
        // No URL means the card could not be fetched, so the page waiting for it closes.
        if (url == null) {
            finish();
            return;
        }
        useHttpClientSession();

        loadUrl(url);
    }

    private void useHttpClientSession() {
        CookieSyncManager.createInstance(this);

        CookieManager cookieManager = CookieManager.getInstance();
        // For a stored id of abc this yields "JSESSIONID=abc; domain: oyster.tfl.gov.uk".
        String cookieString = SESSION_ID_COOKIE + "=" + new User().getSessionId() + "; domain: " + DOMAIN;

        cookieManager.setCookie(DOMAIN, cookieString);

        // Syncing before loadUrl lets the request carry the cookie just set.
        CookieSyncManager.getInstance().sync();
    }

    private void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;

        // Back steps through page history first; only with no history left does it fall through to
        // the default key handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the WebView's state is saved; initInitialUrl restores it rather than reloading the
        // intent URL.
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call made during onCreate.
        unregisterReceiver(cardDetailsReceiver);
    }

    /**
     * Drives the action bar spinner, turning it on when a page starts and off when it finishes.
     */
    private class OysterWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            setSupportProgressBarIndeterminateVisibility(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            setSupportProgressBarIndeterminateVisibility(false);
        }
    }
}
