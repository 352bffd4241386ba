/*
 * Holds the app's C2D_MESSAGE permission name as a constant string for code.
 */
package com.zalralor.app_1261;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zalralor.app_1261.permission.C2D_MESSAGE";
    }
}
