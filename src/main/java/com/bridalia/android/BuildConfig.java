package com.bridalia.android;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
