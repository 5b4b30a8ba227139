package com.zenvabex.meimengedu;

public final class Manifest {
    /**
     * This must equal the permission name declared for JPush message delivery.
     */
    public static final class permission {
        /**
         * Allows an application to receive JPush messages.
         */
        public static final String JPUSH_MESSAGE="com.zenvabex.meimengedu.permission.JPUSH_MESSAGE";
    }
}
