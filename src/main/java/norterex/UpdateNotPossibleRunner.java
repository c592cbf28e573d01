/*
 * Callback run with a dialog parent that shows an error dialog saying the installation cannot be
 * updated, because the local update cache holds no newer builds.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class UpdateNotPossibleRunner implements EdtResult {
    final InstallationUpdater updater;

    UpdateNotPossibleRunner(InstallationUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void runInEdt(@NotNull DialogParent r) {
        Dialogs.showErrorAsync(InstallationUpdater.title,
            "Updating installation not possible.",
            "The local '" +
                "update-cache'" +
                " does not contain any (newer) builds.",
            true, r);
    }
}
