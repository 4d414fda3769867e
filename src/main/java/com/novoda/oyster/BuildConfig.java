package com.novoda.oyster;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
