/*
 * Exposes the package's C2D_MESSAGE permission name as a string constant.
 */
package com.dalravik.vocabreminder;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.dalravik.vocabreminder.permission.C2D_MESSAGE";
    }

}
