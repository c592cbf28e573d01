/*
 * Asks for a PKCS#12 client certificate file and its passphrase, and prefills both from a stored
 * credential when one has a key. checkEditor validates the certificate field as the user edits.
 * onAffirmation loads the certificate with SVNKit to test the passphrase, then builds a fresh
 * credential for the realm and closes the dialog. The key is attached either directly or, when the
 * passphrase is to be stored, through the store's requestPassword with
 * ClientCertificateAcceptAction. The provider reads the result through getCredential after the
 * dialog is confirmed.
 */
package norterex;

import java.io.File;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.internal.io.dav.http.HTTPSSLKeyManager;

final class ClientCertificateDialog2 extends ValidatedDialog implements EditorChecker {
    private final Hunk parent;
    private final DialogParent uiContext;

    private final String repositoryUrl;
    @Nullable
    private final String failureMessage;

    private final String realm;
    private final SshContextProvider certificateStore;

    private FilePathField certificateField;
    private TrimmedTextField passphraseField;
    private CheckboxField storePassphraseCheckbox;

    /**
     * Starts as the credential passed in and is used only to prefill the form. onAffirmation
     * replaces it with a new one for realm, and getCredential hands it back. It has package access
     * because ClientCertificateAcceptAction sets its private key.
     */
    PrivateKeyCredentials storedCredential;

    public ClientCertificateDialog2(@NotNull String repositoryUrl, @Nullable String failureMessage, String realm, @Nullable PrivateKeyCredentials storedCredential, @Nullable Hunk parent, @NotNull SshContextProvider certificateStore, @NotNull DialogParent uiContext) {
        super(2160, "Client Certificate", "Provide the client certificate for authentication to the SVN repository '"+repositoryUrl+"'.", uiContext);

        if(repositoryUrl == null)
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        if(certificateStore == null)
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
        if(uiContext == null)
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));

        this.repositoryUrl = repositoryUrl;
        this.failureMessage = failureMessage;
        this.realm = realm;
        this.storedCredential = storedCredential;
        this.certificateStore = certificateStore;
        this.parent = parent;
        this.uiContext = uiContext;
        setTitle(SvnAuthenticationTitle.getTitle());
        affirmativeAction().setName("Login");
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite composite) {
        if(composite == null)
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));

        // A message is present only when the provider recorded a failure for this realm on the
        // previous attempt, so the dialog detail explains why it is shown again.
        if(failureMessage != null){
            setDetail("Authentication to the SVN repository '" + repositoryUrl + "' failed with error: " + failureMessage);
        }

        final Composite rootComposite = WidgetFactory.createOutlinedComposite(composite);

        // The chooser filters for .p12 files, and FileExistenceValidator checks the picked path. A
        // typed path is still checked by checkEditor.
        certificateField = FilePathField.createTextField("Certificate", FileChooser.open(new ValuePair("Certificate Files", "*.p12"),
                new FileExistenceValidator("Select Client Certificate"),
                "Select Client Certificate"
        ), getOwner(), rootComposite);
        passphraseField = new TrimmedTextField("Passphrase", rootComposite);
        storePassphraseCheckbox =  new CheckboxField("Store passphrase", rootComposite);

        final CheckingEditorRegistry checkRegistry = getLog();
        // Registering this dialog as the checker routes edits in both fields through checkEditor.
        checkRegistry.registerCheckingEditor(certificateField.getField(), this);
        checkRegistry.registerCheckingEditor(passphraseField, this);
        certificateField.applyStyle(layout);
        passphraseField.applyStyle(layout);
        storePassphraseCheckbox.applyStyle(layout);
        // five columns and five rows; the entries at odd indices are spacers
        final GridLayoutHelper layout = GridLayoutHelper.createGrid(rootComposite);
        layout.addColumnScaled();
        layout.addColumnGap();
        layout.addColumnGrow();
        layout.addColumnGap();
        layout.addColumnScaled();
        layout.addRowFixed();
        layout.addRowFixedGap();
        layout.addRowFixed();
        layout.addRowFixedGap();
        layout.addRowFixed();
        // Every place call below uses even indices only, so no widget lands in a gap column or gap
        // row.
        layout.placeItem(certificateField.getField(), 0, 0);
        layout.place(certificateField.getComposite(), 0, 4);
        layout.placeItemSpan(passphraseField, 2, 0, 1, 3);
        layout.placeEntrySpan(storePassphraseCheckbox, 4, 2, 1, 3);

            return rootComposite;
    }

    @Override
    protected void populateShell(@NotNull Shell shell) {
        if(shell == null)
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));

        super.populateShell(shell);
        // There is nothing to prefill when no credential was passed in or it has no key, so the
        // fields stay empty.
        if (storedCredential == null) {
            return;
        }

        final KeyFileCredential privateKey = storedCredential.getPrivateKey();
        if (privateKey == null) {
            return;
        }

        // These fields are assigned only in createContent, so it must have run before this point.
        certificateField.setFile(privateKey.getValue());
        final CredentialStore index = privateKey.getPassphrase();
        StyleUtils.applyTo(passphraseField, index);
        // The checkbox mirrors whether the stored passphrase is locked in its store.
        storePassphraseCheckbox.setChecked(index.isLocked());
    }

    @Override
	public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
        if(editor == null)
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));

        // Only the certificate field is checked here. It must name an existing regular file, so a
        // missing path or a directory raises ValidationException2.
        if (editor == certificateField.getField()) {
			final File file = this.certificateField.getFile();
			if (file == null) {
				throw new ValidationException2();
			}

			if (!file.isFile()) {
				throw new ValidationException2();
			}
		}
		else
			if(editor == passphraseField){
			}
	}

    @Override
    protected void focusFirstControl() {
        // A modified certificate field keeps its file and takes the focus, as in
        // ClientCertificateDialog. Otherwise focus moves to the passphrase field.
        if (certificateField.getField().isModified()) {
            certificateField.setFocus();
        }
        else {
            passphraseField.focus();
        }
    }

    @Override
    protected void onAffirmation() {
        // checkNotNull assumes the field yields a file. A path that is not a regular file keeps
        // the dialog open with an inline error.
        final File path = Assertions.checkNotNull(certificateField.getFile());
        if (!path.isFile()) {
            setErrorMessage("The specified certificate is no file.");
            return;
        }

        final String password = passphraseField.getValue();
        try {
            // SVNKit's loadClientCertificate opens the file with the typed passphrase. Any
            // SVNException is reported as a passphrase mismatch: focus returns to the passphrase
            // field and storedCredential is left unchanged.
            HTTPSSLKeyManager.loadClientCertificate(path, password);
        }
        catch (SVNException e) {
            passphraseField.focus();
            Dialogs.showErrorAsync(getTitle(), "Certificate password does not match.", "Please enter the correct password to decrypt the certificate.", false, uiContext);
            return;
        }

        // This point is reached only after the certificate loaded. storedCredential is replaced by
        // a fresh credential for realm, so the credential that prefilled the form is dropped.
        storedCredential = PrivateKeyCredentials.forRealm(realm);
        final KeyFileCredential privateKey2 = certificateStore.openForFile(path);
        final CredentialStore store = privateKey2.getPassphrase();
        // The typed passphrase goes into the key's passphrase store before either branch below.
        store.setPassword(password);

        // Unchecked, the key is attached and the dialog closes at once. Checked, the store's
        // requestPassword runs with parent, and the key is attached and the dialog closed only
        // from ClientCertificateAcceptAction.onSuccess.
        if (!storePassphraseCheckbox.isChecked()) {
            storedCredential.setPrivateKey(privateKey2);
            superOnOk();
        }
        else {
            store.requestPassword(parent, new ClientCertificateAcceptAction(this, privateKey2));
        }
    }

    /**
     * Lets ClientCertificateAcceptAction run the inherited onAffirmation, which a super call
     * cannot reach from another object. Calling onAffirmation here would run the override above
     * again.
     */
    void superOnOk() {
        super.onAffirmation();
    }

    /**
     * The result is non-null once onAffirmation got past the certificate check, or when a
     * credential was passed to the constructor. Otherwise this throws IllegalStateException.
     */
    @NotNull
    public PrivateKeyCredentials getCredential() {
        final PrivateKeyCredentials storedCredential = this.storedCredential;
        if (storedCredential == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return storedCredential;
    }
}
