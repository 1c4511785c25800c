/*
 * Declares the push message permission name used for GCM delivery.
 */
package com.bridalia.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.bridalia.android.permission.C2D_MESSAGE";
    }
}
