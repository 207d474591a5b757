package com.garmetro.jsypj;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
