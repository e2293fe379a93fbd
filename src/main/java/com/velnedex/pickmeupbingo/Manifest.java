/*
 * Holds the app-specific C2D_MESSAGE permission name as a constant.
 */
package com.velnedex.pickmeupbingo;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.velnedex.pickmeupbingo.permission.C2D_MESSAGE";
    }
}
