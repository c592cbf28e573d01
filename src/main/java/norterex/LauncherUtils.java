package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the result of the last installation update: on the first start of a new version, a message
 * names the version the user came from, unless the user chose not to see it again.
 */
public class LauncherUtils {

  private static final String SUPPRESSION_KEY = "updateResult";

  @NotNull
  private final SuppressionStore suppressionStore;

  public LauncherUtils(@NotNull SuppressionStore suppressionStore) {
    this.suppressionStore = suppressionStore;
  }

  /**
   * Shows the message when the last used version differs from the running one, then runs the
   * action; returns false, leaving the action to the caller, when nothing was shown. An empty last
   * used version means a first start, which has nothing to report. Must not be called on the SWT
   * thread, as it waits for the message to be closed.
   */
  public boolean showUpdateResult(@NotNull String lastUsedVersion, @NotNull Runnable action, @NotNull BuildInfo5 buildInfo,
      @NotNull DialogParent parent) {
    final String version = buildInfo.getVersion();
    if(lastUsedVersion.isEmpty() || lastUsedVersion.equals(version) || !suppressionStore.isSuppressed(SUPPRESSION_KEY, true)) {
      return false;
    }

    final String appName = AppLocations.getSecondaryPath();
    Dialogs.ask(appName + " Updated", appName + " has been updated to version " + version + ".",
        "The previously used version was " + lastUsedVersion + ".", DialogStrings.getOk(), suppressionStore, SUPPRESSION_KEY, parent);
    action.run();
    return true;
  }
}
