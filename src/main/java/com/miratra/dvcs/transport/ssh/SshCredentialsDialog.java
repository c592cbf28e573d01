/*
 * Asks the user for SSH credentials for one host, offering either a private key file with a
 * passphrase or a password, each on its own card. createContent builds the widgets, preloads them
 * from any existing credentials and registers validators, and the type selector switches the
 * visible card through editorChanged. On Login, onAffirmation builds new credentials for the host
 * and user and writes the entered secret into the key's passphrase store or the password store. It
 * then closes at once, or, when storing was requested, hands off to requestPassword and closes
 * only when DialogCallback reports success.
 */
package com.miratra.dvcs.transport.ssh;

import java.io.File;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AppContext2;
import norterex.Assertions;
import norterex.CardPanel;
import norterex.CheckBoxOption;
import norterex.CheckableEditor;
import norterex.CheckboxField;
import norterex.CredentialStore;
import norterex.DialogParent;
import norterex.CheckingEditorRegistry;
import norterex.EditorChecker;
import norterex.EditorListener;
import norterex.FileChooser;
import norterex.FileFilter;
import norterex.FileExistenceValidator;
import norterex.FilePathField;
import norterex.GridLayoutHelper;
import norterex.Hunk;
import norterex.KeyFileCredential;
import norterex.SshContextProvider;
import norterex.MnemonicAssigner;
import norterex.StyleUtils;
import norterex.SystemProps;
import norterex.TextControls;
import norterex.TextEntryField;
import norterex.TrimmedTextField;
import norterex.UiThread;
import norterex.ValidatedDialog;
import norterex.ValidationException2;
import norterex.WidgetFactory;

public final class SshCredentialsDialog extends ValidatedDialog implements EditorListener, EditorChecker {
	@Nullable
	private final String userNameArg;
	@Nullable
	private final String title;
	/**
	 * Passed on to requestPassword when the secret is to be stored; may be null.
	 */
	private final Hunk callback;
	private final String serverName;
	/**
	 * Turns the chosen key file into a KeyFileCredential on Login.
	 */
	private final SshContextProvider keyLoader;
	@NotNull
	private final AppContext2 hostConfig;
	/**
	 * Holds privateKeyPanel and passwordPanel; the current card decides whether the key file is
	 * validated and which branch Login takes.
	 */
	private CardPanel authPanelStack;
	private TextEntryField userNameField;
	/**
	 * True selects the private key card and false the password card, as updateAuthPanel shows.
	 */
	private CheckBoxOption authTypeSelector;
	private FilePathField privateKeyFileField;
	private TrimmedTextField passphraseField;
	private CheckboxField storePassphraseCheckbox;
	private TrimmedTextField passwordField;
	private CheckboxField storePasswordCheckbox;
	private Control privateKeyPanel;
	private Control passwordPanel;
	/**
	 * Replaced by a new instance on every valid Login, so before that getCredentials returns
	 * whatever the constructor received.
	 */
	private SshCredentials credentials;

	public SshCredentialsDialog(@NotNull String host, @Nullable String userNameArg, @Nullable String title, @Nullable SshCredentials credentials, @Nullable Hunk callback, @NotNull SshContextProvider keyLoader, @NotNull AppContext2 hostConfig, @NotNull DialogParent parent) {
		// The title given to the base is overwritten right after by setTitle, and createContent
		// may overwrite it again with the caller's title.
		super(67696, "SSH Credentials", buildPrompt(host, userNameArg), parent);
		this.serverName = host;
		this.userNameArg = userNameArg;
		this.title = title;
		this.credentials = credentials;
		this.callback = callback;
		this.keyLoader = keyLoader;
		this.hostConfig = hostConfig;
		this.setTitle("SSH Authentication");
		this.affirmativeAction().setName("Login");
	}

	/**
	 * Only authTypeSelector has this dialog as a listener, so any change there swaps the visible
	 * card.
	 */
	@Override
	public void editorChanged(@NotNull CheckableEditor editor) {
		this.updateAuthPanel();
	}

	@Override
	@NotNull
	protected Control createContent(@NotNull Composite box) {
		if(this.title != null) {
			this.setTitle(this.title);
		}

		Composite top = WidgetFactory.createOutlinedComposite(box);
		// A username field is shown only when the caller gave no user, and it starts with the
		// system user name.
		if(this.userNameArg == null) {
			this.userNameField = TextEntryField.createSingleLine("Username", top);
			this.userNameField.setValue(SystemProps.userName);
		}

		Composite radioBox = WidgetFactory.createOutlinedComposite(top);
		this.authTypeSelector = CheckBoxOption.create("Authentication Type", "Private Key", "Password", true, radioBox);
		this.authTypeSelector.layoutButtons();
		this.authPanelStack = new CardPanel(top);
		this.privateKeyPanel = this.createKeyPanel(this.authPanelStack);
		this.passwordPanel = this.createPasswordPanel(this.authPanelStack);
		this.authTypeSelector.addListener(this);
		// Preloading must follow creation of both panels, since loadCredentials writes into their
		// fields, and must precede updateAuthPanel so the card matches the loaded type.
		if(this.credentials != null) {
			this.loadCredentials(this.credentials);
		}

		this.updateAuthPanel();
		// setupEditors and registerCheckers dereference the panel fields, so they must run after
		// createKeyPanel and createPasswordPanel.
		this.setupEditors();
		this.registerCheckers(this.getLog());
		// Without a username field only the selector and card stack are placed; with one, the grid
		// gains extra columns for the field and the other two span them.
		if(this.userNameField == null) {
			GridLayoutHelper layout = GridLayoutHelper.createGrid(top);
			layout.addColumnGrow();
			layout.addRowFixed();
			layout.addColumnFixed();
			layout.addRowFixed();
			layout.place(radioBox, 0, 0);
			layout.place(this.authPanelStack, 2, 0);
			return top;
		} else {
			GridLayoutHelper layout = GridLayoutHelper.createGrid(top);
			layout.addColumnScaled();
			layout.addColumnPadding();
			layout.addColumnGrow();
			layout.addRowFixed();
			layout.addSectionGapRow();
			layout.addRowFixed();
			layout.addColumnFixed();
			layout.addRowFixed();
			layout.placeItem(this.userNameField, 0, 0);
			layout.placeSpan(radioBox, 2, 0, 1, 3);
			layout.placeSpan(this.authPanelStack, 4, 0, 1, 3);
			return top;
		}
	}

	@Override
	public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
		// The username rule applies only when that field exists, and a null text from
		// getTextOrNull fails it.
		if(this.userNameField != null && editor == this.userNameField) {
			if(this.userNameField.getTextOrNull() == null) {
				throw new ValidationException2("Please enter the user name to login.");
			}
		} else if(editor == this.privateKeyFileField.getField()) {
			// The key file is checked only while the key card is showing, so a bad path does not
			// block a password login.
			if(this.authPanelStack.getCurrentCard() != this.privateKeyPanel) {
				return;
			}

			File keyFile = this.privateKeyFileField.getFile();
			// A missing path, a directory or a null file fails with a message-less
			// ValidationException2.
			if(keyFile == null || !keyFile.isFile()) {
				throw new ValidationException2();
			}
		}

	}

	@Override
	protected void focusFirstControl() {
		// Focus goes to an empty username first, then to the passphrase if a key file is already
		// set, else to the key path; on the password card it goes to the password field.
		if(this.userNameField != null && this.userNameField.isEmpty()) {
			this.userNameField.focus();
		} else if(this.authTypeSelector.getChecked()) {
			if(this.privateKeyFileField.getFile() != null) {
				this.passphraseField.getTextControl().selectAll();
				this.passphraseField.focus();
			} else {
				this.privateKeyFileField.selectAll();
				this.privateKeyFileField.setFocus();
			}
		} else {
			this.passwordField.getTextControl().selectAll();
			this.passwordField.focus();
		}

	}

	@Override
	protected void onAffirmation() {
		// Does nothing when invalid, so the dialog stays open.
		if(this.isValid()) {
			// When no field was shown, the constructor's user argument must be non-null, which
			// checkNotNull asserts.
			String userName = this.userNameField != null ? this.userNameField.getTextOrNull() : Assertions.checkNotNull(this.userNameArg);
			this.credentials = SshCredentials.forHostAndUser(userName, this.serverName, this.hostConfig);
			// The branch follows the visible card rather than reading the selector directly.
			if(this.authPanelStack.getCurrentCard() == this.privateKeyPanel) {
				// checkNotNull relies on checkEditor having rejected a missing key file while this
				// card was visible.
				File keyFileName = Assertions.checkNotNull(this.privateKeyFileField.getFile());
				KeyFileCredential key = this.keyLoader.openForFile(keyFileName);
				this.finishLogin(StyleUtils.getText(this.passphraseField), this.storePassphraseCheckbox.isChecked(), key.getPassphrase(), key);
			} else {
				// For a password login the target is the new credentials' own password store,
				// created by getPassword.
				this.finishLogin(StyleUtils.getText(this.passwordField), this.storePasswordCheckbox.isChecked(), this.credentials.getPassword(), (KeyFileCredential)null);
			}

		}
	}

	@NotNull
	public SshCredentials getCredentials() {
		return this.credentials;
	}

	/**
	 * The secret goes into target before the key is attached, and setPrivateKey with a non-null
	 * key clears the password store; without storing the dialog closes now, otherwise closing
	 * waits for DialogCallback.
	 */
	private void finishLogin(String password, boolean storePassword, CredentialStore target, @Nullable KeyFileCredential key) {
		target.setPassword(password);
		this.credentials.setPrivateKey(key);
		if(!storePassword) {
			super.onAffirmation();
		} else {
			target.requestPassword(this.callback, new DialogCallback(this));
		}
	}

	// Closes the dialog through the base implementation, bypassing okPressed() of this class.
	void closeAccepted() {
		// Calling the base directly matters here, because this class's onAffirmation would rebuild
		// the credentials and request the password again.
		super.onAffirmation();
	}

	/**
	 * Fields of the key card and of the password card are placed in two separate mnemonic groups
	 * created from layout.
	 */
	private void setupEditors() {
		if(this.userNameField != null) {
			this.userNameField.applyStyle(this.layout);
		}

		this.authTypeSelector.applyStyle(this.layout);
		MnemonicAssigner mnemonics = this.layout.createGroup();
		this.privateKeyFileField.applyStyle(mnemonics);
		this.passphraseField.applyStyle(mnemonics);
		this.storePassphraseCheckbox.applyStyle(mnemonics);
		mnemonics = this.layout.createGroup();
		this.passwordField.applyStyle(mnemonics);
		this.storePasswordCheckbox.applyStyle(mnemonics);
	}

	private Control createKeyPanel(Composite box) {
		Composite top = WidgetFactory.createOutlinedComposite(box);
		String fileTitle = "Select Private Key File";
		// The chooser checks that a selected file exists and uses the same title for its window
		// and its validator.
		this.privateKeyFileField = FilePathField.createTextField("Private Key File", FileChooser.open((FileFilter)null, new FileExistenceValidator(fileTitle), fileTitle), UiThread.getDisplay().forShell(this.getShell()), top);
		this.passphraseField = new TrimmedTextField("Passphrase", top);
		this.storePassphraseCheckbox = new CheckboxField("Store passphrase", top);
		GridLayoutHelper layout = GridLayoutHelper.createGrid(top);
		layout.addColumnScaled();
		layout.addColumnPadding();
		layout.addColumnGrow();
		layout.addColumnPadding();
		layout.addColumnScaled();
		layout.addRowFixed();
		layout.addColumnFixed();
		layout.addRowFixed();
		layout.addColumnFixed();
		layout.addRowFixed();
		layout.addColumnFixed();
		layout.addRowFixed();
		layout.placeItem(this.privateKeyFileField.getField(), 0, 0);
		layout.place(this.privateKeyFileField.getComposite(), 0, 4);
		layout.placeSpan(TextControls.createLabel("Only private key files with OpenSSH format are supported.", UiThread.getEventQueue().getSmallFont(), top), 2, 2, 1, 3);
		layout.placeItemSpan(this.passphraseField, 4, 0, 1, 3);
		layout.placeEntrySpan(this.storePassphraseCheckbox, 6, 2, 1, 3);
		return top;
	}

	private Control createPasswordPanel(Composite box) {
		Composite top = WidgetFactory.createOutlinedComposite(box);
		this.passwordField = new TrimmedTextField("Password", top);
		this.storePasswordCheckbox = new CheckboxField("Store password", top);
		GridLayoutHelper layout = GridLayoutHelper.createGrid(top);
		layout.addColumnScaled();
		layout.addColumnPadding();
		layout.addColumnGrow();
		layout.addRowFixed();
		layout.addColumnFixed();
		layout.addRowFixed();
		layout.placeItem(this.passwordField, 0, 0);
		layout.placeEntry(this.storePasswordCheckbox, 2, 2);
		return top;
	}

	private void loadCredentials(@NotNull SshCredentials credentials) {
		KeyFileCredential key = credentials.getPrivateKey();
		CredentialStore password;
		// Key credentials select the key card and fill the passphrase from the key's passphrase
		// store; otherwise the password card is filled, and the selector picks the key card only
		// when the password store is not enabled.
		if(key != null) {
			this.privateKeyFileField.setFile(key.getValue());
			password = key.getPassphrase();
			this.fillPasswordFields(password, this.passphraseField, this.storePassphraseCheckbox);
			this.authTypeSelector.setValue(true);
		} else {
			password = credentials.getPassword();
			this.fillPasswordFields(password, this.passwordField, this.storePasswordCheckbox);
			this.authTypeSelector.setValue(!password.isEnabled());
		}

	}

	private void fillPasswordFields(CredentialStore source, TrimmedTextField passwordField, CheckboxField storePasswordCheckbox) {
		StyleUtils.applyTo(passwordField, source);
		// The store checkbox mirrors the source store's isLocked.
		storePasswordCheckbox.setChecked(source.isLocked());
	}

	private void registerCheckers(CheckingEditorRegistry checkers) {
		if(this.userNameField != null) {
			checkers.registerCheckingEditor(this.userNameField, this);
		}

		checkers.registerCheckingEditor(this.authTypeSelector, this);
		checkers.registerCheckingEditor(this.privateKeyFileField.getField(), this);
	}

	private void updateAuthPanel() {
		this.authPanelStack.showCard(this.authTypeSelector.getChecked() ? this.privateKeyPanel : this.passwordPanel);
	}

	/**
	 * Host 'example' with user 'git' gives the prompt text followed by 'example' as user 'git'.;
	 * with no user, the sentence ends right after the quoted host.
	 */
	private static String buildPrompt(@NotNull String host, @Nullable String userName) {
		StringBuilder resBuffer = new StringBuilder();
		resBuffer.append("Provide the credentials for authenticating to the SSH server '");
		resBuffer.append(host);
		resBuffer.append("'");
		if(userName != null) {
			resBuffer.append(" as user '");
			resBuffer.append(userName);
			resBuffer.append("'");
		}

		resBuffer.append('.');
		return resBuffer.toString();
	}
}
