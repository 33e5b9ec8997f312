package com.mm.android.direct.intelbrasPad;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
