package com.example.sjkd;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
