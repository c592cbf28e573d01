package norterex;

/**
 * Provides Java version checking.
 */
public class JavaVersionCheck {

  /**
   * Returns the Java version as reported by java.version.
   */
  public static String getJavaVersion() {
    return SystemProps.getSystemProperty("java.version");
  }

  /**
   * For versions starting with "9", java.runtime.version is returned, or failing that
   * java.vm.version; otherwise java.version as is.
   */
  public static String getRuntimeVersion() {

    final String version = SystemProps.getSystemProperty("java.version");
    if (version != null && version.startsWith("9")) {
      final String runtimeVersion = SystemProps.getSystemProperty("java.runtime.version");
      if (runtimeVersion != null) {
        return runtimeVersion;
      }

      final String vmVersion = SystemProps.getSystemProperty("java.vm.version");
      if (vmVersion != null) {
        return vmVersion;
      }
    }
    return version;
  }

  /**
   * Checks Java version against specified requirement.
   * Anything from the first '-' or '_' on is ignored.
   */
  public static boolean isAtLeast(final String requiredVersion) {
    final String version = getJavaVersion();
    // Cuts at '-' and then '_', keeping text before the earliest one. For example "1.8.0_181"
    // gives "1.8.0" and "11.0.2-ea" gives "11.0.2". A null java.version throws here.
    String majorVersion = cutAt(version, version.indexOf('-'));
    majorVersion = cutAt(majorVersion, majorVersion.indexOf('_'));
    return Comparisons.compareVersions(majorVersion, requiredVersion) >= 0;
  }

  /**
   * Checks whether the running Java is of the given version, e.g. "1.8" for "1.8.0_181" or "11"
   * for "11.0.2"; "1.8" does not match "1.80".
   */
  public static boolean isVersion(final String version) {
    final String current = getJavaVersion();
    if (current == null || !current.startsWith(version)) {
      return false;
    }
    if (current.length() == version.length()) {
      return true;
    }
    final char next = current.charAt(version.length());
    return next == '.' || next == '-' || next == '_';
  }

  /**
   * Cut the given String at the given index.
   * If the index is negative, the String is returned unmodified.
   */
  private static String cutAt(final String s, final int index) {
    if (index < 0) {
      return s;
    }
    return s.substring(0, index);
  }
}
