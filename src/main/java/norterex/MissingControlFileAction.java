package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Result of an installation update that could not start because the update data of the
 * installed build is missing: without it the installation cannot be compared with the new build,
 * so the user is told to install a fresh bundle instead.
 */
final class MissingControlFileAction implements EdtResult {
    /**
     * @param updater the updater that found the update data missing
     */
    MissingControlFileAction(@NotNull InstallationUpdater updater) {
    }

    @Override
    public void runInEdt(@NotNull DialogParent parent) {
        Dialogs.showWarningAsync(InstallationUpdater.title,
                "The installation can't be updated.",
                "The update data of the installed build is missing. Please download a fresh " + AppLocations.getSecondaryPath() + " bundle from the website.",
                true, parent);
    }
}
