package norterex;

/**
 * Labels for picking the SSH client.
 */
public final class SshClientTexts {
   public static String getTitle() {
      return "SSH Client";
   }

   public static String getDescription() {
      return "If you are using SSH to connect to other Git repositories, select what SSH client to use.";
   }

   public static String getDescriptionWithHint() {
      return getDescription() + " You can change it later in the Preferences.";
   }

   public static String getSystemOptionLabel() {
      return "Use system SSH client";
   }

   public static String getBuiltInOptionLabel() {
      // Built-in label names the client after AppLocations.getSecondaryPath.
      return "Use " + AppLocations.getSecondaryPath() + " as SSH client";
   }

   public static String getBuiltInPros() {
      return "easy to set up and use, supports public key and password authentication";
   }

   public static String getBuiltInCons() {
      return "may be harder to configure and use for new users, but is more flexible";
   }
}
