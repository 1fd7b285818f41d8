/*
 * Holds the custom permission name string used for JPush messages.
 */
package com.velrovio.seller;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.velrovio.seller.permission.JPUSH_MESSAGE";
    }
}
