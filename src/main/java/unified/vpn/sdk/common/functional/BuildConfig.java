package unified.vpn.sdk.common.functional;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "unified.vpn.sdk.common.functional";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 50005002;
  public static final String VERSION_NAME = "5.0.5-RC2";
}
