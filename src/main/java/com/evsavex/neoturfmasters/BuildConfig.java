package com.evsavex.neoturfmasters;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
