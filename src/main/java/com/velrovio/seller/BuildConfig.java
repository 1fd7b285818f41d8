package com.velrovio.seller;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
