/*
 * Builds the intents the app uses to open its screens and to send broadcasts, as static methods
 * over IntentBuilder. Screen intents name a target class. Broadcast intents carry only an action
 * string, and a few add one String extra. Receivers match on these exact action strings and extra
 * keys, so renaming one here means renaming it where it is received.
 */
package com.novoda.oyster.builder;

import android.content.Intent;
import android.net.Uri;

import com.novoda.oyster.activity.AboutActivity;
import com.novoda.oyster.activity.LicensesActivity;
import com.novoda.oyster.activity.LoginActivity;
import com.novoda.oyster.activity.MainActivity;
import com.novoda.oyster.activity.WebViewActivity;

public class IntentFactory {

    private static Intent createActivityIntent(Class<?> clazz) {
        return IntentBuilder.start().withClass(clazz).build();
    }

    private static Intent createBroadcastIntent(String action) {
        return IntentBuilder.start().action(action).build();
    }

    private static Intent createBroadcastIntentWithExtra(String action, String data) {
        // The action string also serves as the extra key, so the payload is read under the same
        // name the receiver filters on; getTFLError("x") gives action "tfl_error" with extra
        // "tfl_error" = "x".
        return IntentBuilder.start().action(action).withExtra(action, data).build();
    }

    public static Intent getLicenses() {
        return createActivityIntent(LicensesActivity.class);
    }

    public static Intent getAbout() {
        return createActivityIntent(AboutActivity.class);
    }

    public static Intent getMain() {
        return createActivityIntent(MainActivity.class);
    }

    public static Intent getLogin() {
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing LoginActivity in the task is brought forward
        // and every activity above it is finished.
        return IntentBuilder.start().withClass(LoginActivity.class)
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).build();
    }

    public static Intent getWebView(String url) {
        // FLAG_ACTIVITY_NEW_TASK allows this to be started from a non-activity Context; the page
        // address travels under the extra key "URL", not the "extra_url" key used by
        // getWebViewUrlFetched.
        return IntentBuilder.start().withClass(WebViewActivity.class).withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).withExtra("URL", url).build();
    }

    public static Intent getCardUpdateFailed() {
        return createBroadcastIntent("action_update_card_failed");
    }

    public static Intent getAccountUpdateFinished() {
        return createBroadcastIntent("get_account");
    }

    public static Intent getAccountUpdateFailed() {
        return createBroadcastIntent("account_update_failed");
    }

    public static Intent getCardDetailsUpdated() {
        return createBroadcastIntent("update_finished");
    }

    public static Intent getUpdateBalanceFromDb(String data) {
        return createBroadcastIntentWithExtra("fetch_balance_from_db", data);
    }

    public static Intent getBalanceFromDbFailed() {
        return createBroadcastIntent("fetch_balance_failed");
    }

    public static Intent getTFLError(String data) {
        return createBroadcastIntentWithExtra("tfl_error", data);
    }

    public static Intent getGoogleMapsDirections(Uri destination) {
        return IntentBuilder.start().action(Intent.ACTION_VIEW)
                .withData(destination).build();
    }

    public static Intent getWebViewUrlFetched(String url) {
        return IntentBuilder.start().action("url_updated")
                .withExtra("extra_url", url).build();
    }

    public static Intent getListLoaderRestart() {
        return IntentBuilder.start().action("set_alarm_state").build();
    }

}
