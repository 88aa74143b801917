/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package torvizo.elssen.kr.torvizo;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "torvizo.elssen.kr.torvizo.permission.C2D_MESSAGE";
    }
}
