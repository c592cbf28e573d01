package norterex;

import org.jetbrains.annotations.NotNull;

public class ReadOnlyGuard {

  private static boolean enabled;

  public static boolean isEnabled() {
    return enabled;
  }

  public static void setEnabled(boolean enabled) {
    // Enabling is allowed only once: any call after it has been set to true fails the check, even
    // one that passes false.
    Assertions.check(!ReadOnlyGuard.enabled);
    ReadOnlyGuard.enabled = enabled;
  }

  /**
   * If enabled, return the second argument (the read-only value), else
   * return the first argument.
   */
  @NotNull
  public static String checkNotNull(@NotNull String active, @NotNull String inactive) {
    if (enabled) {
      return inactive;
    } else {
      return active;
    }
  }
}
