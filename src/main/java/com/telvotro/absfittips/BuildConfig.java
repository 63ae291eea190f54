package com.telvotro.absfittips;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
