/*
 * Exposes one broadcast permission name as a compile-time String constant.
 */
package com.dorsaza.changqingsh;

public final class Manifest {
  public static final class permission {
    public static final String BROADCAST_PERMISSION = "com.dorsaza.aqi.shijiazhuang.CountlyPush.BROADCAST_PERMISSION";
  }
}
