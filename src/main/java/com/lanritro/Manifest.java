package com.lanritro;

/**
 * Permission names as string constants; the C2D_MESSAGE and MAPS_RECEIVE names belong to the
 * com.lanritro.driver package, not com.lanritro.
 */
public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.lanritro.driver.permission.C2D_MESSAGE";
        public static final String CAMERA = "android.permission.CAMERA";
        public static final String MAPS_RECEIVE = "com.lanritro.driver.permission.MAPS_RECEIVE";
        public static final String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
        public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    }
}
