/*
 * Holds fixed English labels for the preferences action and its executable section.
 */
package norterex;

public final class PreferencesStrings {

  public static String getTitle() {
    return "Preferences";
  }

  public static String getDescription() {
    return "Edit the preferences.";
  }

  public static String getExecutableLabel() {
    return "Git Executable";
  }
}
