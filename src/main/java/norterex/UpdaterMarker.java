/*
 * Dialog task that builds a checkbox dialog asking whether to upgrade now, naming the first part
 * of the downloaded version and its build, with an "Upgrade Now" button.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class UpdaterMarker extends DialogTask {
    final BlockSplit version;
    final Integer build;
    final DialogParent dialogParent;
    final InstallationUpdater installer;

    UpdaterMarker(InstallationUpdater installer, BlockSplit version, Integer build, DialogParent callback) {
        super();
        this.installer = installer;
        this.version = version;
        this.build = build;
        // The parent passed in as callback is the window the dialog is attached to.
        this.dialogParent = callback;
    }

    @Override
    @NotNull
    protected BaseDialog createDialog() {
        return new CheckboxDialog("Upgrade " + AppLocations.getSecondaryPath(),
            "Do you want to upgrade " +
                AppLocations.getSecondaryPath() + " now?", "The new version " +
            version.getFirst() + " (build " +
            build + ") has been downloaded which needs to be installed.", "Upgrade Now",
            false, null, dialogParent);
    }
}
