/*
 * Supplies upload URLs, version data, the sending executor and the frame-filtering switch.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ReportSettings {

  @NotNull
  String getUrl();

  @NotNull
  String getCrashUrl();

  @NotNull
  AppContext getVersionInfo();

  @NotNull
  TaskContext getExecutor();

  boolean isEnabled();
}
