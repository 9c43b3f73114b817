/*
 * Exposes the app-scoped C2D_MESSAGE permission name as a compile-time constant.
 */
package com.quadero.keke_g_driver;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.quadero.keke_g_driver.permission.C2D_MESSAGE";

    }
}
