/*
 * Holds the app's C2D_MESSAGE permission name as a constant string.
 */
package com.quavera.hgssorgu;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.quavera.hgssorgu.permission.C2D_MESSAGE";
    }
}
