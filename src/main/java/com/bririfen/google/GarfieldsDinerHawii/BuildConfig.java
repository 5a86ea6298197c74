package com.bririfen.google.GarfieldsDinerHawii;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
