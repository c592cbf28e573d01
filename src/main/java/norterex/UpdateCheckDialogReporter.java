/*
 * Passes download and upgrade callbacks on to the dialog. Progress text goes to showProgress. An
 * upgrade notice either records the update and restarts, or asks for a manual upgrade. A blocked
 * outcome either continues startup, when the local build is the same or newer, or shows a result.
 * Each upgrade or blocked callback first bumps the dialog's generation, so a pending skip timer
 * can no longer change the buttons. State queries are answered from the dialog's update store.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

class UpdateCheckDialogReporter implements UpdateReporter {
    final UpdateCheckDialog dialog;

    UpdateCheckDialogReporter(UpdateCheckDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean isUpdateAvailable() {
        return dialog.updateStore.isCheckRequired();
    }

    @Override
    public boolean isCheckedSince(@NotNull String log, @NotNull Date preferences) {
        return dialog.updateStore.isRecentlyChecked(log, preferences);
    }

    @Override
    public void notifyCount(@NotNull String mess, int threadName) {
        // counts are not shown
    }

    @Override
    public void notifyProgress(@NotNull String mess, int strings, int category) {
        dialog.showProgress(mess, strings, category);
    }

    @Override
    public void notifyVersionUpgrade(@NotNull String version, @NotNull String key, int id, boolean allowAutoUpgrade) {
        dialog.nextCheckGeneration();

        // Evaluated on the UI thread. A null answer counts as disposed, so nothing is recorded
        // once the dialog is gone.
        Boolean disposed = (Boolean) UiThread.syncEvaluate(
            () -> dialog.isDisposed(),
            (Disposable)() -> dialog.getShell().isDisposed()
        );

        if ((disposed == null) || disposed) {
            return;
        }

        // Auto-upgrade allowed but recording failed: a manual upgrade is reported with Retry and
        // Skip off. In every other case, including auto-upgrade not allowed, the dialog restarts
        // or exits.
        if (allowAutoUpgrade && !dialog.updateStore.recordUpdate(
            version, key, id, (message) -> dialog.showProgress(message, null, null)
        )) {
            dialog.showResult(
                "A manual upgrade is required to version " + version,
                "Automatically upgrading to this version is not possible.",
                false,

                false
            );
        }

        else {
            dialog.restartOrExit();
        }
    }

    @Override
    public void notifyVersionUpgradeRequired(@NotNull String version, @NotNull String url, int status) {
        // Required upgrades are always treated as auto-upgradable, with the URL passed as the key.
        notifyVersionUpgrade(version, url, status, true);
    }

    @Override
    public void notifyUpdateBlocked(@NotNull UpdateOutcome result, @NotNull String version, @NotNull String message) {
        dialog.nextCheckGeneration();

        // The local build is identical or newer, so startup continues after a one-second pause.
        if ((result == UpdateOutcome.LOCAL_BUILD_MORE_RECENT) || (result == UpdateOutcome.LOCAL_BUILD_IDENTICAL)) {
            ThreadUtils.sleepSeconds(1);
            UiThread.syncExecUnlessDisposed(
                () -> dialog.continueStartup(),
                dialog.getShell()
            );
            return;
        }

        // Retry is offered unless the license does not cover the update, and Skip is always
        // offered. Fetch delays and initialization failures get a fixed summary; other outcomes
        // use the version as the summary and the message as details.
        boolean retryAllowed = (result != UpdateOutcome.UPDATE_NOT_COVERED_BY_LICENSE);
        dialog.showResult(
            ((result == UpdateOutcome.FETCH_DELAYED) || (result == UpdateOutcome.FETCH_INITIALIZATION_FAILED))
                ? "Not all files could be fetched."
                : version,
            message,
            retryAllowed,
            true
        );
    }
}
