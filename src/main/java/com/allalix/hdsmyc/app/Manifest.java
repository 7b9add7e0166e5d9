/*
 * String constants naming two custom permissions under the app's package.
 */
package com.allalix.hdsmyc.app;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.allalix.hdsmyc.app.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE="com.allalix.hdsmyc.app.permission.C2D_MESSAGE";
    }
}
