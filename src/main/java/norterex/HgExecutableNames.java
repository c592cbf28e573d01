/*
 * Gives the executable setting a fixed display label through one static method.
 */
package norterex;

public final class HgExecutableNames {
  public static String getDisplayName() {
    return "Hg Executable";
  }
}
