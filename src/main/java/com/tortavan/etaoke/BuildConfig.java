package com.tortavan.etaoke;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
