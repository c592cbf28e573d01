/*
 * Static UI strings for setup. The setup title and the Git requirement text both include
 * AppLocations.getSecondaryPath().
 */
package norterex;

final class SetupTexts {
  public static String getGitTitle() {
    return "Git Executable";
  }

  public static String getGitRequirementText() {
    return AppLocations.getSecondaryPath() + " requires compatible Git installations on your system. Please specify the paths to your 'git' executable.";
  }

  public static String getSetupTitle() {
    return "Setup " + AppLocations.getSecondaryPath();
  }
}
