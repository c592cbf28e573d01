/*
 * Lets the user pick a license file, checks that it parses through LicenseFile2.read, and only
 * then overwrites the configured license file with the file's raw bytes before offering a restart
 * or exit. showRegistration asks for confirmation first when a key is already present and shows
 * the dialog itself, while forExpiredEvaluation only returns a dialog whose restarter and exit
 * callback may be null. The package-visible fields carry the proxy settings, credential store and
 * task context to RequestLicenseAction, which opens the license request dialog from this one.
 */
package norterex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RegisterLicenseDialog2 extends ValidatedDialog implements EditorChecker {
    /**
     * Used only by describe; the English locale keeps the yyyy-MM-dd text independent of the
     * user's locale settings.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    private final LicenseFile2 licenseFile;
    final HttpProxySettings parent;
    final CredentialStore options;
    private final Restarter restarter;
    final TaskContext dialogContext;
    private final FrameManager exitCallback;
    private final String dialogTitle;

    private FilePathField fileEditor;

    /**
     * Builds the intro text for a normal registration, naming the build's version twice and its
     * end date.
     */
    public static String describe() {
        BuildInfo4 info = BuildInfo4.getInstance();
        String version = info.getVersion();
        return "DeepGit "
                + version
                + " is free for everyone who registers until "
                + DATE_FORMAT.format(info.getEndDate())
                + ". By registering you will receive a perpetual license for DeepGit "
                + version
                + " by email.";
    }

    public static void showRegistration(@NotNull LicenseFile2 licenseFile, @NotNull HttpProxySettings parent, @NotNull CredentialStore options, @NotNull Restarter restarter, @NotNull TaskContext dialogContext, @NotNull FrameManager exitCallback, @NotNull DialogParent owner) {
        if (licenseFile == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (options == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if (restarter == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        if (dialogContext == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        if (exitCallback == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
        }
        if (owner == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
        }
        // The dialog is built before the key check so the same instance can be shown directly or
        // after the confirmation.
        RegisterLicenseDialog2 dialog = new RegisterLicenseDialog2(licenseFile, parent, options, restarter, dialogContext, exitCallback, owner, describe());
        if (licenseFile.getLicense().getLicenseKey() != null) {
            // When a key already exists, RegisterCloseAction shows the dialog only if the user
            // confirms re-registering.
            new CheckboxDialog("Register", "DeepGit is already registered.", "Do you want to re-register DeepGit to a different email address?", "Register", true, null, owner).show(new RegisterCloseAction(dialog));
        } else {
            dialog.show(OptionHandler.DUMMY);
        }
    }

    /**
     * Restarter and exitCallback are not checked here; the constructor and onAffirmation handle
     * their null cases.
     */
    public static RegisterLicenseDialog2 forExpiredEvaluation(@NotNull LicenseFile2 licenseFile, @NotNull HttpProxySettings parent, @NotNull CredentialStore options, @Nullable Restarter restarter, @NotNull TaskContext dialogContext, @Nullable FrameManager exitCallback, @NotNull DialogParent owner) {
        if (licenseFile == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (options == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if (dialogContext == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        if (owner == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
        }
        String info = "The free evaluation period is over. You have to register DeepGit "
                + BuildInfo4.getInstance().getVersion()
                + " now.";

        return new RegisterLicenseDialog2(licenseFile, parent, options, restarter, dialogContext, exitCallback, owner, info);
    }

    private RegisterLicenseDialog2(@NotNull LicenseFile2 licenseFile, @NotNull HttpProxySettings parent, @NotNull CredentialStore options, @Nullable Restarter restarter, @NotNull TaskContext dialogContext, @Nullable FrameManager exitCallback, @NotNull DialogParent owner, String info) {
        super(268437616, "Register " + AppLocations.getSecondaryPath(), info, owner);
        if (licenseFile == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (options == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if (dialogContext == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        if (owner == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
        }
        this.licenseFile = licenseFile;
        this.parent = parent;
        this.options = options;
        this.restarter = restarter;
        this.dialogContext = dialogContext;
        this.exitCallback = exitCallback;
        this.dialogTitle = "Register " + AppLocations.getSecondaryPath();
        setTitle(this.dialogTitle);

        affirmativeAction().setName(RegisterTexts.registerLabel());
        // Only forExpiredEvaluation can pass a null exitCallback; then the cancel button is
        // labelled Exit instead of the standard cancel text.
        cancelAction().setName(exitCallback != null ? DialogStrings.getCancel() : "Exit");
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite parent) {
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        Composite content = WidgetFactory.createOutlinedComposite(parent);

        String title = "Select License File";
        FileChooser fileChooser = FileChooser.open(null, new FileExistenceValidator("Select License File"), title);
        fileEditor = FilePathField.createTextField(RegisterTexts.licenseFileLabel(), fileChooser, getOwner(), content);

        // Registering the text field with the dialog log makes this dialog's checkEditor the
        // validator for it.
        getLog().registerCheckingEditor(fileEditor.getField(), this);

        // The wrap width is 400 scaled by the DPI factor of the content composite, so the label
        // keeps its proportions on high-DPI displays.
        Control registerInfo = TextControls.createWrappedLabel("If not already done during setup, you may request a license now which will be emailed to you immediately. Once received, save the license file on your disk and select it below.", UiThread.getEventQueue().getSmallFont(), 400 * DpiUtil.getDpiFactor(content), content);

        fileEditor.applyStyle(layout);

        // Five columns: two scaled outer ones, two paddings and a growing middle one.
        GridLayoutHelper layout = GridLayoutHelper.createGrid(content);
        layout.addColumnScaled();
        layout.addColumnPadding();
        layout.addColumnGrow();
        layout.addColumnPadding();
        layout.addColumnScaled();

        layout.addRowFixed();

        layout.addColumnFixed();
        layout.addRowFixed();

        layout.placeSpan(registerInfo, 0, 0, 1, 5);
        layout.placeItem(fileEditor.getField(), 2, 0);
        layout.place(fileEditor.getComposite(), 2, 4);

        if (content == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return content;
    }

    @Override
    public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
        if (editor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // Only the license-file field is checked; any other editor passes. A null path, or one
        // that is not a regular file such as a directory, fails with the attachment hint.
        if (editor == fileEditor.getField()) {
            final File file = fileEditor.getFile();
            if (file == null || !file.isFile()) {
                throw new ValidationException2(LicenseFields.getAttachmentHint());
            }
        }
    }

    @Override
    protected void populate(@NotNull ButtonBar buttonBar) {
        if (buttonBar == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // Request License sits beside the affirmative and cancel buttons; making the affirmative
        // button the default lets Enter trigger registration.
        Button b1 = buttonBar.addButton(new RequestLicenseAction(this, "Request License"), ButtonRole.OTHER);
        Button b2 = buttonBar.addButton(affirmativeAction(), ButtonRole.AFFIRMATION);
        buttonBar.addButton(cancelAction(), ButtonRole.CANCEL);
        layout.addButton(b1);
        layout.addButton(b2);
        setDefaultButton(b2);
    }

    @Override
    protected void onAffirmation() {
        // Stops while validation fails, which is what keeps the non-null assertion on the chosen
        // file below from failing.
        if (!isValid()) {
            return;
        }
        final File sourceFile = (File) Assertions.checkNotNull(fileEditor.getFile());
        InputStreamSource source = new FileStreamSource(sourceFile);
        DialogParent dialogParent = getOwner();
        BlockSplit license;
        try {
            // Parsing happens before anything is written, so a rejected file never replaces the
            // existing license file.
            license = licenseFile.read(source);
        } catch (ServiceException e) {
            fileEditor.getField().focus();
            Dialogs.showErrorAsync(dialogTitle, LicenseFields.getInvalidFileMessage(), LicenseFields.getInvalidFileError(), false, dialogParent);
            return;
        } catch (Exception e) {
            fileEditor.getField().focus();
            Dialogs.showErrorAsync(dialogTitle, LicenseFields.getInvalidFileMessage(), "Details: " + e.getMessage(), false, dialogParent);
            return;
        }
        // The target is the path LicenseFile2 was created with, not the file the user chose.
        final File targetFile = licenseFile.getFile();
        try {
            // Writes the parsed result's second part as raw bytes, overwriting the target; the
            // stream is closed even when writing fails, and such failures reach the IOException
            // branch below.
            try (OutputStream oStr = new FileOutputStream(targetFile)) {
                oStr.write((byte[]) license.getSecond());
            }
            // Restart Now appears only when a restarter exists and reports ready; otherwise the
            // button says Exit Now.
            String label = restarter != null && restarter.isReady() ? "Restart Now" : "Exit Now";
            // Without a restarter the fallback task disposes the display and exits the JVM with
            // status 1. The task is created before the user answers.
            Runnable task = restarter != null ? restarter.createRestartTask() : () -> {
                UiThread.disposeDisplay();
                System.exit(1);
            };
            StringBuilder info = new StringBuilder();
            info.append("You can do that now or later");
            // On platforms other than Mac the hint also points to File|Exit.
            if (!Platform2.isMac()) {
                info.append(" by using File|Exit");
            }
            info.append(".");
            CheckboxDialog dialog = new CheckboxDialog(IconLabel.QUESTION, dialogTitle, "DeepGit has to be restarted for the license changes to take effect.", info.toString(), label, "Exit Later", true, null, dialogParent);
            dialog.show((OptionHandler) choice -> {
                // Choice 2 acts now, through exitCallback when one exists and otherwise by running
                // the task directly; any other answer falls back to the base-class affirmation
                // handling.
                if (choice == 2) {
                    if (exitCallback != null) {
                        exitCallback.exit(task);
                    } else {
                        task.run();
                    }
                } else {
                    super.onAffirmation();
                }
            });
        } catch (IOException e) {
            // A write failure is logged and reported with the target's absolute path so the user
            // can check its permissions.
            LoggerFactory.getLogger("deepgit.license").error(e.getMessage(), e);
            Dialogs.showErrorAsync(dialogTitle, "Writing the license file has failed.", "Please check the file permission for '" + targetFile.getAbsolutePath() + "'.", false, dialogParent);
        }
    }
}
