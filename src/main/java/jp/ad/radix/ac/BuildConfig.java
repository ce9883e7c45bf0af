package jp.ad.radix.ac;

public final class BuildConfig {
  public static final int VERSION_CODE = 1;
}
