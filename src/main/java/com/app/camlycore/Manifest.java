/*
 * Exposes a custom permission name as a compile-time string constant.
 */
package com.app.camlycore;

public final class Manifest {

    public static final class permission {

        /**
         * The prefix matches BuildConfig.APPLICATION_ID.
         */
        public static final String C2D_MESSAGE = "com.camperfect.hunicam.permission.C2D_MESSAGE";
    } 
}
