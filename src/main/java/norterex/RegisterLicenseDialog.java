/*
 * License registration dialog. It delegates the editor, the extra buttons and the license handling
 * to a LicenseFileController it creates with itself as owner. Pressing Register after validation
 * reloads the license file. After a license is applied, showRestartPrompt either offers a restart
 * or closes the dialog. A missing Restarter turns Cancel into Exit and skips the restart prompt.
 */
package norterex;

import java.io.File;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RegisterLicenseDialog extends ValidatedDialog {
    private final LicenseManager registrationInfo;
    private final Restarter restartHandler;
    private final LicenseFileController fileController;

    public RegisterLicenseDialog(@Nullable final LicenseStatus licenseStatus,
            @NotNull final HttpProxySettings proxySettings,
            @NotNull final TrialState trialState,
            @NotNull final SubscriptionLicenseUpdater updater,
            @NotNull final LicenseManager registrationInfo,
            @NotNull final AppContext appContext,
            @NotNull final LicenseRequestFactory requestFactory,
            @NotNull final LicenseProvider licenseProvider,
            @Nullable final Restarter restartHandler,
            @NotNull final DialogParent owner) {
        // Status and restarter, arguments 0 and 8, may be null; the others are checked below. The
        // title given here is replaced by the controller's title once the controller exists.
        super(2160, "Register license file", promptMessage(licenseStatus), owner);
        if (proxySettings == null) {
            throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
        }
        if (trialState == null) {
            throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");
        }
        if (updater == null) {
            throw new IllegalArgumentException("Argument 3 for @NotNull parameter must not be null");
        }
        if (registrationInfo == null) {
            throw new IllegalArgumentException("Argument 4 for @NotNull parameter must not be null");
        }
        if (appContext == null) {
            throw new IllegalArgumentException("Argument 5 for @NotNull parameter must not be null");
        }
        if (requestFactory == null) {
            throw new IllegalArgumentException("Argument 6 for @NotNull parameter must not be null");
        }
        if (licenseProvider == null) {
            throw new IllegalArgumentException("Argument 7 for @NotNull parameter must not be null");
        }
        if (owner == null) {
            throw new IllegalArgumentException("Argument 9 for @NotNull parameter must not be null");
        }
        this.registrationInfo = registrationInfo;
        this.restartHandler = restartHandler;
        final byte[] licenseBytes = licenseBytes(registrationInfo, licenseStatus);
        // The updater fills both updater parameters. A non-null restarter is passed as
        // settingsAvailable.
        this.fileController = new LicenseFileController(this, licenseBytes, updater, registrationInfo,
                proxySettings, requestFactory, licenseProvider, owner, restartHandler != null, updater, trialState, appContext);
        this.setTitle(this.fileController.getTitle());
        this.affirmativeAction().setName(RegisterTexts.registerLabel());
        if (restartHandler == null) {
            this.cancelAction().setName(LicenseTexts.exitLabel());
        }
    }

    @Override
    protected
    @NotNull
    Control createContent(@NotNull final Composite parent) {
        if (parent == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }
        final File licenseFile;
        licenseFile = this.registrationInfo.getFile();
        final Control control;
        // The editor is bound to the registration info's license file and to the dialog's log.
        control = this.fileController.createEditorControl(licenseFile, this.getLog(), false, this.layout, parent);
        return control;
    }

    @Override
    protected void populate(@NotNull final ButtonBar buttonBar) {
        if (buttonBar == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }
        // The controller's components come first, then Register and Cancel; Register becomes the
        // default button.
        this.fileController.addComponents(this.layout, buttonBar);
        final Button affirmation;
        affirmation = buttonBar.addButton(this.affirmativeAction(), ButtonRole.AFFIRMATION);
        this.layout.addButton(affirmation);
        this.layout.addButton(buttonBar.addButton(this.cancelAction(), ButtonRole.CANCEL));
        this.setDefaultButton(affirmation);
    }

    @Override
    protected void onOpened() {
        // Rechecks the license before the base class finishes opening.
        this.fileController.recheckLicense();
        super.onOpened();
    }

    @Override
    protected void onAffirmation() {
        // Does not close the dialog; closing happens through super.onAffirmation in
        // showRestartPrompt once a license has been applied.
        if (!this.isValid()) {
            return;
        }
        this.fileController.reloadLicenseFile();
    }

    final void showRestartPrompt() {
        if (this.restartHandler != null) {
            // The confirm label depends on whether the restarter reports itself ready.
            final String restartLabel = this.restartHandler.isReady() ? "Restart Now" : "Exit Now";
            new CheckboxDialog(IconLabel.QUESTION, this.getTitle(), AppLocations.getSecondaryPath()
                    + " has to be restarted for the license change to take effect.", "You can do that now or manually later.",
                    restartLabel, "Exit Later", true, null, this.getOwner()).show((OptionHandler) option -> {
                // Option 2 only refreshes the restarter and leaves the dialog open; any other
                // option schedules a restart and closes the dialog.
                if (option == 2) {
                    this.restartHandler.refresh();
                } else {
                    this.restartHandler.scheduleRestart("The changed license file information should be applied now.");
                    super.onAffirmation();
                }
            });
        } else {
            super.onAffirmation();
        }
    }

    /**
     * Cached bytes are reused only for a known status other than BLOCKED or MAINTENANCE_EXPIRED;
     * for example, EXPIRED with cached bytes returns them, while a null status returns null.
     */
    @Nullable
    private static byte[] licenseBytes(final LicenseManager manager,
                                       @Nullable final LicenseStatus status) {
        if (status == null) {
            return null;
        }
        final byte[] licenseBytes = manager.getCachedBytes(false);
        if (licenseBytes == null) {
            return null;
        }
        if (status != LicenseStatus.BLOCKED && status != LicenseStatus.MAINTENANCE_EXPIRED) {
            return licenseBytes;
        }
        return null;
    }

    /**
     * Null or BLOCKED asks for the purchased file, MAINTENANCE_EXPIRED reports an ended
     * evaluation, and any other status, EXPIRED included, reports an expired license.
     */
    @NotNull
    private static String promptMessage(@Nullable final LicenseStatus status) {
        if (status == null || status == LicenseStatus.BLOCKED) {
            final String message;
            message = "Please provide your " + AppLocations.getSecondaryPath() + " license file you've received by email after purchase.";
            return message;
        }
        if (status == LicenseStatus.MAINTENANCE_EXPIRED) {
            final String message = "Your commercial " + AppLocations.getSecondaryPath()
                    + " evaluation period ended. Please provide the license file you've received by email after purchase.";
            return message;
        }
        final String message = "Your existing " + AppLocations.getSecondaryPath()
                + " license has expired. Please provide the new one you've received by email.";
        return message;
    }
}
