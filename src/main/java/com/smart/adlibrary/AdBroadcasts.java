package com.smart.adlibrary;

/**
 * Actions that SmtActivity broadcasts when it is destroyed.
 */
public final class AdBroadcasts {
  public static final String ACTION_CLOSE_PRIMARY = "com.smart.adlibrary.ACTION_CLOSE_PRIMARY";
  public static final String ACTION_CLOSE_SECONDARY = "com.smart.adlibrary.ACTION_CLOSE_SECONDARY";
}
