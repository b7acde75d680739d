package com.zensatec.craftblock35;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
