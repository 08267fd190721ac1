/*
 * Holds the C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.miterix.vis;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.miterix.vis.permission.C2D_MESSAGE";
    }
}
