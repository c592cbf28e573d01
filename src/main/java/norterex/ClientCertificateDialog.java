/*
 * Asks for a PKCS#12 client certificate file and its passphrase for one host, and produces a
 * BugtrackerSslCertificate when confirmed. createContent builds the file chooser, passphrase field
 * and store checkbox, and registers the first two for validation with this dialog as checker. On
 * Login, onAffirmation checks the file, test-loads it with the passphrase through
 * CompositeKeyManager and then builds the result; if storing is requested, the passphrase store
 * asks for its password before the dialog closes. getResult holds a value only after an
 * affirmation passed the load check.
 */
package norterex;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ClientCertificateDialog extends ValidatedDialog
        implements EditorChecker {

    private final Hunk parent;

    private final String host;

    private final File certificateFile;

    private final AppContext2 environment;

    private FilePathField certificateChooser;

    private TrimmedTextField passphraseField;

    private CheckboxField storePassphraseCheckbox;

    private BugtrackerSslCertificate sslCertificate;

    private String initialValue;

    public ClientCertificateDialog(@NotNull String displayHost, @Nullable String host,
            @Nullable File certificateFile, @Nullable String initialValue,
            @Nullable Hunk parent, @NotNull AppContext2 environment,
            @NotNull DialogParent dialogParent) {
        // The heading names host, which may be null, while the message and window title use
        // displayHost.
        super(268437616, "Select the client certificate for " + host,
                "Select the client certificate file for authenticating to " + displayHost + ".",
                dialogParent);

        this.certificateFile = certificateFile;
        this.environment = environment;
        this.host = host;
        this.parent = parent;
        this.initialValue = initialValue;

        setTitle(displayHost + " Client Certificate");

        affirmativeAction().setName("Login");
    }

    @Override
    protected @NotNull Control createContent(@NotNull Composite parent0) {
        Composite result = WidgetFactory.createOutlinedComposite(parent0);

        String title = "Select Client Certificate";

        // The chooser offers *.p12 files and validates that a chosen file exists; it starts at the
        // constructor's file, which may be null.
        this.certificateChooser = FilePathField.createTextField("Certificate",
                FileChooser.open(new ValuePair("Certificate Files", "*.p12"),
                        new FileExistenceValidator(title),
                        title),
                getOwner(),
                result);

        this.certificateChooser.setFile(this.certificateFile);

        this.passphraseField = new TrimmedTextField("Passphrase", result);

        this.storePassphraseCheckbox = new CheckboxField("Store passphrase", result);

        // Both editors report to checkEditor below; the checkbox is not registered and needs no
        // check.
        CheckingEditorRegistry editorRegistry = getLog();

        editorRegistry.registerCheckingEditor(this.certificateChooser.getField(), this);
        editorRegistry.registerCheckingEditor(this.passphraseField, this);

        this.certificateChooser.applyStyle(layout);
        this.passphraseField.applyStyle(layout);

        this.storePassphraseCheckbox.applyStyle(layout);

        // Five columns are set up: scaled, padding, growing, padding, scaled, so the chooser's
        // text field can go in the first column and its button composite in the fifth.
        GridLayoutHelper h = GridLayoutHelper.createGrid(result);
        h.addColumnScaled();
        h.addColumnPadding();
        h.addColumnGrow();
        h.addColumnPadding();
        h.addColumnScaled();

        h.addRowFixed();
        h.addColumnFixed();
        h.addRowFixed();
        h.addColumnFixed();
        h.addRowFixed();

        h.placeItem(this.certificateChooser.getField(), 0, 0);
        h.place(this.certificateChooser.getComposite(), 0, 4);
        h.placeItemSpan(this.passphraseField, 2, 0, 1, 3);
        h.placeEntrySpan(this.storePassphraseCheckbox, 4, 2, 1, 3);

        return result;
    }

    @Override
    protected void populateShell(@NotNull Shell shell) {
        super.populateShell(shell);

        // Before a successful affirmation no certificate exists, so the fields keep the values set
        // in createContent.
        if (this.sslCertificate == null)
            return;

        // update UI
        this.certificateChooser.setFile(this.sslCertificate.getFile());

        CredentialStore passphrase = this.sslCertificate.getPassphrase();

        StyleUtils.applyTo(this.passphraseField, passphrase);
        // The checkbox mirrors whether the stored passphrase is locked.
        this.storePassphraseCheckbox.setChecked(passphrase.isLocked());
    }

    @Override
    public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {

        // Only the chooser is checked: a null file and a path that is not a regular file both
        // raise ValidationException2 without a message, and the passphrase branch accepts any
        // value, empty included.
        if (editor == this.certificateChooser.getField()) {
            File file = this.certificateChooser.getFile();

            if (file == null) {
                throw new ValidationException2();
            }

            if (!file.isFile()) {
                throw new ValidationException2();
            }
        }

        else if (editor == this.passphraseField) {
        }
    }

    @Override
    protected void focusFirstControl() {
        // Focus goes to the chooser when it has text, otherwise to the passphrase field.
        if (this.certificateChooser.getTextValue() != null)
            this.certificateChooser.setFocus();
        else
            this.passphraseField.focus();
    }

    @Override
    protected void onOpened() {
        super.onOpened();

        // A non-null initialValue is shown as the dialog's detail text once it is open.
        if (this.initialValue != null) {
            setDetail(this.initialValue);
        }

    }

    @Override
    protected void onAffirmation() {
        // checkNotNull assumes validation already kept a null file from reaching Login.
        File file = Assertions.checkNotNull(this.certificateChooser.getFile());

        if (!file.isFile()) {
            setErrorMessage("The specified certificate is no file.");
            return;
        }

        String password = this.passphraseField.getValue();

        try {
            // An IOException while loading is taken as a wrong passphrase: the dialog stays open
            // and the result is left unchanged.
            CompositeKeyManager.loadPkcs12(file, password);
        }
        catch (IOException e) {
            // wrong password
            this.passphraseField.focus();

            Dialogs.showErrorAsync(getTitle(), "Certificate password does not match.",
                    "Please enter the correct password to decrypt the certificate.",
                    false, getOwner());
            return;
        }

        // The result is keyed by host, not displayHost, and it keeps the passphrase even when
        // storing is not requested.
        this.sslCertificate = BugtrackerSslCertificate.createWithUrl(this.host, this.environment);
        this.sslCertificate.setFile(file);

        CredentialStore passphrase = this.sslCertificate.getPassphrase();
        passphrase.setPassword(password);

        // Without storing, the dialog closes at once through the normal affirmation.
        if (!this.storePassphraseCheckbox.isChecked()) {
            super.onAffirmation();
            return;
        }

        // With storing, the dialog closes only when requestPassword reports success; the result
        // has already been assigned at this point.
        passphrase.requestPassword(this.parent, new ChangeSink() {

            @Override
            public void onSuccess() {
                // The qualified super call reaches the dialog's inherited affirmation from inside
                // the anonymous class.
                ClientCertificateDialog.super.onAffirmation();
            }

        });
    }

    public @NotNull BugtrackerSslCertificate getResult() {
        // Null until an affirmation has passed the load check.
        return this.sslCertificate;
    }

}
