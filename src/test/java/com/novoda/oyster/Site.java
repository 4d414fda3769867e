package com.novoda.oyster;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidhost.Host;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.rules.ExternalResource;

import tfl.OysterSite;

/**
 * The TfL site stand-in, serving a copy of stubs/accounts.txt that a test may change.
 */
public class Site extends ExternalResource {

    private File accounts;
    private OysterSite site;

    @Override
    protected void before() throws IOException {
        accounts = File.createTempFile("accounts", ".txt");
        Files.copy(Paths.get("stubs/accounts.txt"), accounts.toPath(), StandardCopyOption.REPLACE_EXISTING);
        site = OysterSite.start(accounts, 443);
    }

    @Override
    protected void after() {
        site.stop();
        accounts.delete();
    }

    /**
     * Replaces every "find" in the accounts file with "replacement".
     */
    public void change(String find, String replacement) throws IOException {
        String text = new String(Files.readAllBytes(accounts.toPath()), StandardCharsets.UTF_8);
        Files.write(accounts.toPath(), text.replace(find, replacement).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The address of the page the web view of a WebViewActivity shows.
     */
    public static String webPage(Activity webViewActivity) {
        return ((WebView) ((ViewGroup) webViewActivity.findViewById(android.R.id.content)).getChildAt(0)).getUrl();
    }

    /**
     * Launches the app and logs in on its login screen; returns the screen then in front.
     */
    public static Activity logIn(String username, String password) {
        Activity login = Host.launch();
        ((TextView) login.findViewById(R.id.login_username)).setText(username);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        Host.settle();
        return Host.front();
    }
}
