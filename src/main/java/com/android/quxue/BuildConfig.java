package com.android.quxue;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
