package com.selroza.player;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.selroza.player";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "phone";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 5;
    public static final String VERSION_NAME = "1.2.0";
    public static final String APP_KEY = "selroza";
    public static final boolean IS_TV = false;
}
