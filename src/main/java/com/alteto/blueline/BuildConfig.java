package com.alteto.blueline;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
