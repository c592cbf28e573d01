/*
 * Authentication and logging setup for an issue tracker at a base URL, writing to a log file in
 * the settings directory.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JiraLog extends BugtrackerAuthentication {
  /**
   * Read once at class load from a boolean system property, so changing it later has no effect.
   */
  private static final boolean DEBUG_LOGGING = Boolean.getBoolean("smartsvn.plugin.jira.debug-logging");

  public JiraLog(@NotNull String baseUrl, @NotNull BugtrackerSettings bugtrackerSettings, @Nullable DialogParent dialogParent) {
    // Adds a trailing slash when missing, e.g. .../jira becomes .../jira/, so paths can be
    // appended directly.
    super(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/", "JIRA", bugtrackerSettings, new File(bugtrackerSettings.getDirectory(), "jira-plugin.log"), DEBUG_LOGGING, dialogParent);
  }
}
