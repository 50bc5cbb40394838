package com.android.avolley;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
