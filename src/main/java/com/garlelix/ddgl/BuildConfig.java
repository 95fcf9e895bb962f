package com.garlelix.ddgl;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
