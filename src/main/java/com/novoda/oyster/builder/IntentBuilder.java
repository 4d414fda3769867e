/*
 * Wraps one Intent in a fluent builder: start() creates an empty Intent, each setter changes it
 * and returns the same builder so calls chain, and build() returns that same Intent. The factories
 * in this package assemble all of their intents through it.
 */
package com.novoda.oyster.builder;

import android.content.Intent;
import android.net.Uri;

import com.novoda.oyster.application.Oyster;

public class IntentBuilder {

    private final Intent intent;

    public static IntentBuilder start() {
        return new IntentBuilder();
    }

    private IntentBuilder() {
        intent = new Intent();
    }

    public IntentBuilder withClass(Class<?> clazz) {
        // Resolves the component against the Context from Oyster.getInstance(), so that instance
        // must exist before withClass is called.
        intent.setClass(Oyster.getInstance(), clazz);
        return this;
    }

    public IntentBuilder withFlags(int flags) {
        // setFlags replaces any flags set earlier instead of adding to them.
        intent.setFlags(flags);
        return this;
    }

    public IntentBuilder action(String action) {
        intent.setAction(action);
        return this;
    }

    public IntentBuilder withExtra(String extraKey, int extraValue) {
        intent.putExtra(extraKey, extraValue);
        return this;
    }

    public IntentBuilder withExtra(String extraKey, String extraValue) {
        intent.putExtra(extraKey, extraValue);
        return this;
    }

    public IntentBuilder withExtra(String extraKey, boolean extraValue) {
        intent.putExtra(extraKey, extraValue);
        return this;
    }

    public IntentBuilder withData(Uri data) {
        intent.setData(data);
        return this;
    }

    public Intent build() {
        return intent;
    }

}
