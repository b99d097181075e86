package com.dorsaza.aqi.shijiazhuang;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
