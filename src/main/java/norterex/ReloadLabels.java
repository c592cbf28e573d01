/*
 * Reload texts for CompareActions' View menu: item text, tooltip title and tooltip description.
 */
package norterex;

public final class ReloadLabels {

  public static String getReloadText() {
    return "Reload";
  }

  public static String getReloadLabel() {
    return "Reload";
  }

  public static String getReloadDescription() {
    return "Reload content from file system and recompare.";
  }
}
