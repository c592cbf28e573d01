/*
 * Receives the results of an update check and turns each one into a dialog. Release info and newer
 * versions set updateFound. If the controller can resolve them to a download, a CheckboxDialog
 * offers it, and its confirm action, ShowReleaseAction or InstallReleaseAction, starts the
 * download on the controller's task context. Otherwise an UpdateDialog only shows the details.
 * onComplete warns that no newer version exists when neither of those two callbacks ran, and
 * errors are shown as a message.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

class UpdateCheckCallback extends NullUpdateCheckListener {
    final UpdateController controller;
    final UpdateSettings state;
    final DialogParent parentWindow;
    final ProxyCredentials credentials;
    /**
     * Set only by onUpdateInfo and onUpdateItem. Messages and features do not count, so a check
     * that delivers only those still ends with the "No newer version found" warning.
     */
    private boolean updateFound;

    UpdateCheckCallback(UpdateController controller, UpdateSettings state, DialogParent parentWindow, ProxyCredentials credentials) {
        this.controller = controller;
        this.state = state;
        this.parentWindow = parentWindow;
        this.credentials = credentials;
    }

    @Override
    public void onUpdateInfo(@NotNull final UpdateInfo info) {
        UiThread.checkSwtThread();
        updateFound = true;
        final RemoteResource newerRelease = controller.resolveRelease(info);
        if (newerRelease != null) {
            // The auto-download checkbox label is offered only when the mode is not already
            // DOWNLOAD. When the label is null, the confirm action skips reading the checkbox.
            String autoDownloadLabel = state.getMode() != ActionMode.DOWNLOAD ? UpdateStrings.autoDownloadLabel() : null;
            CheckboxDialog dialog = new CheckboxDialog(
                    UpdateStrings.checkNewVersionText(),
                    "A new version of " + AppLocations.getSecondaryPath() + " is available.",
                    "It's recommended to update to the new version.",
                    "Download",
                    false,
                    autoDownloadLabel,
                    parentWindow);
            // The dialog is handed to the action so that the action can read the checkbox state
            // after confirmation.
            dialog.showAndRunOnConfirm(new ShowReleaseAction(this, autoDownloadLabel, dialog, newerRelease));
        }
        else {
            final UpdateDialog dialog = new UpdateDialog(
                    UpdateController.titleOf(info),
                    controller.descriptionOf(info),
                    null,
                    controller.getLicenseLabel(info.getUrl()),
                    true,
                    parentWindow);
            final UpdateSettings settings = state;

            // The handler ignores which option was chosen: whenever the checkbox is ticked, it
            // switches the mode to DOWNLOAD.
            dialog.show((OptionHandler) i -> {
                if (dialog.isCheckboxChecked()) {
                    settings.setMode(ActionMode.DOWNLOAD);
                }
            });
        }
    }

    @Override
    public void onMessage(@NotNull UpdateMessage info) {
        controller.reporter.showOptionalUpgrade(info.getVersion(), info.getName(), info.getDescription(), controller.getLicenseLabel(info.getUrl()), state);
    }

    @Override
    public void onUpdateItem(@NotNull UpdateDetails newerVersion) {
        updateFound = true;
        // Same flow as onUpdateInfo, except that the confirm action downloads the version's
        // license resource instead of a resolved release.
        if (controller.isResolvableUpdate(newerVersion)) {
            String autoDownloadLabel = state.getMode() != ActionMode.DOWNLOAD ? UpdateStrings.autoDownloadLabel() : null;
            CheckboxDialog dialog = new CheckboxDialog(
                    UpdateStrings.checkNewVersionText(),
                    AppLocations.getSecondaryPath() + " " + newerVersion.getVersion() + " is available.",
                    "It's recommended to update to the new version.",
                    "Download",
                    false,
                    autoDownloadLabel,
                    parentWindow);
            dialog.showAndRunOnConfirm(new InstallReleaseAction(this, autoDownloadLabel, dialog, newerVersion));
        }
        else {
            UpdateDialog dialog = new UpdateDialog(
                    newerVersion.getName(),
                    newerVersion.getDescription(),
                    UpdateController.resolveHint(controller.hintSettings, newerVersion, controller.reporter),
                    controller.getLicenseLabel(newerVersion.getUrl()),
                    false,
                    parentWindow);

            // Unlike the informational dialog in onUpdateInfo, this handler does not change the
            // update settings.
            dialog.show(OptionHandler.DUMMY);
        }
    }

    @Override
    public void onFeature(@NotNull final SurveyConfig survey) {
        controller.reporter.showErrorDialog(survey, state);
    }

    @Override
    public void onComplete() {
        if (!updateFound) {
            Dialogs.showWarningAsync(UpdateStrings.checkNewVersionText(), "No newer version found.", "You are already using the latest version.", false, parentWindow);
        }
    }

    @Override
    public void onError(@NotNull String message, @NotNull IOException e) {
        Dialogs.showMessageAsync(UpdateStrings.checkNewVersionText(), "Checking for new versions has failed.", "Details: " + message, false, parentWindow);
    }
}
