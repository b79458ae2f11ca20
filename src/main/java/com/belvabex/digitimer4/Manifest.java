/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.belvabex.digitimer4;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.belvabex.digitimer4.permission.C2D_MESSAGE";
    }
}
