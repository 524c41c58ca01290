/*
 * Holds one custom permission name as a string constant.
 */
package com.dalvomex.hap.trn;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.dalvomex.hap.trn.permission.JPUSH_MESSAGE";
    }
}
