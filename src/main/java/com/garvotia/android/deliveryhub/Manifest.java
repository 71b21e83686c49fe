/*
 * Constants naming the application's own permissions for receiving maps and cloud-to-device (C2D)
 * messages, as plain strings.
 */
package com.garvotia.android.deliveryhub;

/**
 * Custom permission names of the application.
 */
public final class Manifest {
  public static final class permission {
      public static final java.lang.String MAPS_RECEIVE = "com.garvotia.android.deliveryhub.permission.MAPS_RECEIVE";
      public static final java.lang.String C2D_MESSAGE = "com.garvotia.android.deliveryhub.permission.C2D_MESSAGE";
  }
}
