/*
 * Declares one permission name string, nested under the permission class.
 */
package com.welrelio.apps.playstoreno2;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.welrelio.apps.playstoreno2.permission.C2D_MESSAGE";
    }
}
