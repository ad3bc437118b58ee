/*
 * Exposes the app's message permission name as a string constant.
 */
package lanrotix.discolight;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE = "lanrotix.discolight.permission.C2D_MESSAGE";
  }
}
