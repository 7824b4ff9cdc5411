package com.valbebex.bacamanga;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
