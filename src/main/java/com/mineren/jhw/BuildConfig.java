package com.mineren.jhw;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
