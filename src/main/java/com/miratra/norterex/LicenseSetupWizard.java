package com.miratra.norterex;

import norterex.BaseDialog;
import norterex.BuildInfo5;
import norterex.CommitViewFactory;
import norterex.DialogTask;
import norterex.InstallLayout;
import norterex.LicenseManager;
import norterex.LicenseStatus;
import norterex.Logger2;
import norterex.LoggerFactory;
import norterex.SetupDialog;
import norterex.SubscriptionLicenseUpdater;
import norterex.TaskContext;
import norterex.UiThread;
import norterex.VcsLocatorDialog;

import org.jetbrains.annotations.NotNull;

/**
 * Wizard to enter or request a license, shown at start-up when no usable license is found. On
 * the first start it is the whole setup: license agreement and registration, then the Git and
 * Mercurial executables and the user information; on later starts it has the license pages only.
 * It is opened from the start-up thread, which it blocks until the wizard is closed.
 */
public class LicenseSetupWizard {

  private static final Logger2 LOG = LoggerFactory.getLogger("norterex.license");

  @NotNull private final LicenseManager licenseManager;
  @NotNull private final BlameStore commercialMode;
  @NotNull private final boolean[] settingsChanged;
  private final boolean firstRun;
  @NotNull private final InstallLayout installLayout;
  @NotNull private final Preferences preferences;
  @NotNull private final AppSettings2 settings;
  @NotNull private final TaskContext taskContext;
  @NotNull private final BuildInfo5 buildInfo;
  @NotNull private final SubscriptionLicenseUpdater licenseUpdater;
  @NotNull private final LicenseStatus status;

  /**
   * @param application     the application being started, which opens the wizard
   * @param settingsChanged its first element is set to true when the wizard was finished, as the
   *                        wizard then has changed and saved the settings
   * @param status          the license status that made the wizard necessary
   */
  public LicenseSetupWizard(@NotNull NorteRexMain application, @NotNull LicenseManager licenseManager,
      @NotNull BlameStore commercialMode, @NotNull boolean[] settingsChanged, boolean firstRun,
      @NotNull InstallLayout installLayout, @NotNull Preferences preferences, @NotNull AppSettings2 settings,
      @NotNull TaskContext taskContext, @NotNull BuildInfo5 buildInfo,
      @NotNull SubscriptionLicenseUpdater licenseUpdater, @NotNull LicenseStatus status) {
    this.licenseManager = licenseManager;
    this.commercialMode = commercialMode;
    this.settingsChanged = settingsChanged;
    this.firstRun = firstRun;
    this.installLayout = installLayout;
    this.preferences = preferences;
    this.settings = settings;
    this.taskContext = taskContext;
    this.buildInfo = buildInfo;
    this.licenseUpdater = licenseUpdater;
    this.status = status;
  }

  /**
   * Shows the wizard and waits until it is closed; must not be called on the UI thread.
   *
   * @return whether the wizard was finished rather than cancelled; the caller still checks the
   * license afterwards
   */
  public boolean open() {
    LOG.info("License setup (status " + status.getCode() + ", first run " + firstRun + ").");
    final DialogTask task = new DialogTask() {
      @NotNull
      @Override
      protected BaseDialog createDialog() {
        final CommitViewFactory licenseProvider = new CommitViewFactory(licenseManager, commercialMode);
        if (firstRun) {
          return new VcsLocatorDialog(licenseProvider, installLayout, preferences, commercialMode,
              settings.getHostingProviders(), settings.getRepositories(), taskContext, buildInfo,
              licenseUpdater, UiThread.getDisplay().getRootParent());
        }
        return new SetupDialog(licenseProvider, installLayout, preferences, commercialMode, buildInfo,
            licenseUpdater, UiThread.getDisplay().getRootParent());
      }
    };
    final boolean finished = task.wasConfirmed();
    if (finished) {
      settings.saveSettings();
      settingsChanged[0] = true;
    }
    return finished;
  }
}
