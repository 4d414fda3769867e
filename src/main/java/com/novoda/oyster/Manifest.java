package com.novoda.oyster;

public final class Manifest {
    /**
     * Permission names declared for this package, held as string constants.
     */
    public static final class permission {
        /** Allows the apps to receive internal Maps events, such as the Maps API Key Verified event.
    If you don't declare this permission then you won't receive such events. */
        public static final String MAPS_RECEIVE="com.novoda.oyster.permission.MAPS_RECEIVE";
    }
}
