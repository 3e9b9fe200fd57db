package app.com.nn.vdwt;

// Don't modify this file. It's generated from flavor 'dev'
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "app.com.nn.vdwt";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "dev";
    public static final int VERSION_CODE = 59;
    public static final String VERSION_NAME = "1.2.6";
}
