/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package lordalin.apx.etonin.asmcs;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "lordalin.apx.etonin.asmcs.permission.C2D_MESSAGE";
  }
}
