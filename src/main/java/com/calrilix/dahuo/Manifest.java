package com.calrilix.dahuo;

/**
 * Custom permission names, each prefixed with the package name com.calrilix.dahuo.
 */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.calrilix.dahuo.permission.JPUSH_MESSAGE";
        public static final String RECEIVE_MSG="com.calrilix.dahuo.permission.RECEIVE_MSG";
    }
}
