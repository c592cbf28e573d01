package com.miratra.norterex;

import norterex.ActionMode;
import norterex.BuildInfo5;
import norterex.HttpAuth;
import norterex.ProxyCredentials;
import norterex.ReschedulableTask;
import norterex.UpdateController;
import norterex.UpdateSettings;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * The periodic background task: pings the license server, if one is configured, and runs the
 * scheduled update check. startValues[0] holds the outcome of the update installed before this
 * start: after a failed one (FALSE) the check's results stay ignored for the whole session, so the
 * failing update is not fetched again; otherwise (null) the first run turns them on.
 */
class UpgradeFailedTask extends ReschedulableTask {
  private final UpdateManager manager;
  private final Boolean[] startValues;
  private final LicenseServerPinger pinger;

  UpgradeFailedTask(@NotNull UpdateManager manager, boolean repeating, @NotNull Boolean[] startValues, @NotNull LicenseServerPinger pinger) {
    super(repeating);
    this.manager = manager;
    this.startValues = startValues;
    this.pinger = pinger;
  }

  @Override
  protected void runTask() {
    final Preferences preferences = manager.getAppContext().getSettings();
    final ProxyCredentials credentials = new HttpAuth(preferences.getCredentialStore(), null);
    pinger.ping(preferences.getProxySettings(), credentials);

    final UpdateController controller = manager.getUpdateController();
    if(startValues[0] == null) {
      startValues[0] = Boolean.TRUE;
      controller.setEnabled(true);
    }

    final UpdateSettings policy = preferences.getUpdateCheck();
    final BuildInfo5 buildInfo = BuildInfo5.getInstance();
    if(!UpdateController.enabled || policy.getMode() == ActionMode.NONE || policy.isRecentlyChecked(buildInfo)) {
      return;
    }
    policy.markChecked(buildInfo);
    controller.schedule(manager.getTaskContext(), credentials, Collections.emptyMap());
  }
}
