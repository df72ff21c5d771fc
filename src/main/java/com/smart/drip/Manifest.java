/*
 * Holds one custom permission name as a string constant.
 */
package com.smart.drip;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.smart.permission.C2D_MESSAGE";
    }
}
