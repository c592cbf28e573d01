package com.miratra.norterex;

import norterex.BaseDialog;
import norterex.BuildInfo5;
import norterex.CommitViewFactory;
import norterex.DialogTask;
import norterex.InstallLayout;
import norterex.LicenseManager;
import norterex.SetupDialog;
import norterex.SubscriptionLicenseUpdater;
import norterex.UiThread;

import org.jetbrains.annotations.NotNull;

/**
 * Dialog to renew the license once the evaluation has expired: the license pages of the setup,
 * where a purchased license is registered. It is opened from the start-up thread, which it
 * blocks until the dialog is closed.
 */
public class LicenseRenewalDialog {

  @NotNull private final LicenseManager licenseManager;
  @NotNull private final BlameStore commercialMode;
  @NotNull private final InstallLayout installLayout;
  @NotNull private final Preferences preferences;
  @NotNull private final BuildInfo5 buildInfo;
  @NotNull private final SubscriptionLicenseUpdater licenseUpdater;

  /**
   * @param application the application being started, which opens the dialog
   */
  public LicenseRenewalDialog(@NotNull NorteRexMain application, @NotNull LicenseManager licenseManager,
      @NotNull BlameStore commercialMode, @NotNull InstallLayout installLayout,
      @NotNull Preferences preferences, @NotNull BuildInfo5 buildInfo,
      @NotNull SubscriptionLicenseUpdater licenseUpdater) {
    this.licenseManager = licenseManager;
    this.commercialMode = commercialMode;
    this.installLayout = installLayout;
    this.preferences = preferences;
    this.buildInfo = buildInfo;
    this.licenseUpdater = licenseUpdater;
  }

  /**
   * Shows the dialog and waits until it is closed; must not be called on the UI thread.
   *
   * @return whether the dialog was finished rather than cancelled; the caller still checks the
   * license afterwards
   */
  public boolean open() {
    final DialogTask task = new DialogTask() {
      @NotNull
      @Override
      protected BaseDialog createDialog() {
        return new SetupDialog(new CommitViewFactory(licenseManager, commercialMode), installLayout,
            preferences, commercialMode, buildInfo, licenseUpdater, UiThread.getDisplay().getRootParent());
      }
    };
    return task.wasConfirmed();
  }
}
