/*
 * Holds the app's cloud-to-device messaging permission name as a constant.
 */
package jp.ne.obbelor.bungomayoi;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "jp.ne.obbelor.bungomayoi.permission.C2D_MESSAGE";
    }
}
