package com.evtetec.extensions.notifications;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
