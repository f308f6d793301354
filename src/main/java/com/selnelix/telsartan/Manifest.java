/*
 * Holds one permission-name constant under this app's package name.
 */
package com.selnelix.telsartan;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.selnelix.telsartan.permission.C2D_MESSAGE";
    }
}
