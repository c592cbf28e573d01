/*
 * Builds and drives the proxy settings form, which has three radio options (no proxy, auto-detect
 * and manual). The manual option has a group for host, port and an authentication checkbox, and
 * that group holds a nested group for user, password and a hint. createContents must run first,
 * because it creates every widget the other methods use. applyProxyState then loads settings into
 * the widgets, writeConfig validates them and writes them back, and runWithCredentials passes the
 * password on to ProxyCredentials. Radio and checkbox changes call updateVisibility.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class ProxyEditor implements EditorListener, StateChangeListener {
	private final String title;
	/**
	 * When true, updateVisibility returns at once, so the manual and auth groups are never hidden.
	 */
	private final boolean compact;

	private RadioButtonField directOption;
	private RadioButtonField systemOption;
	private RadioButtonField manualOption;
	private TextEntryField hostField;
	private SpinnerField portField;
	private CheckboxField authCheckbox;
	private TextEntryField userField;
	private TrimmedTextField passwordField;
	/**
	 * Card panel that shows either the plain-text password hint or no card, as chosen in
	 * applyProxyState.
	 */
	private CardPanel credentialsPanel;
	private Control hintLabel;
	private Control manualGroup;
	private Control authGroup;

	public ProxyEditor(final String title, final boolean compact) {
		super();
		this.title = title;
		this.compact = compact;
	}

	@Override
	public void editorChanged(final @NotNull CheckableEditor editor) {
		updateVisibility();
	}

	@Override
	public void onStateChanged() {
		updateVisibility();
	}

	public void applyProxyState(final HttpProxySettings config, final ProxyCredentials credentials) {
		// The hint card is shown only when credentials are not stored.
		credentialsPanel.showCard(credentials.isCredentialsStored() ? null : hintLabel);

		// An active proxy host wins over auto-detect: with a host set and autoDetect true, the
		// manual option is selected.
		if (config.getActiveProxyHost() != null) {
			manualOption.onSelected();
		} else if (config.isAutoDetect()) {
			systemOption.onSelected();
		} else {
			directOption.onSelected();
		}

		// Host, port and user are filled whatever option is chosen, so switching to manual later
		// shows the stored values.
		hostField.setValue(config.getProxyHost());
		portField.setValue(config.getProxyPort());
		// The checkbox follows whether an active proxy user exists, not the stored user value.
		authCheckbox.setChecked(config.getActiveProxyUser() != null);

		userField.setValue(config.getProxyUser());

		if (credentials.isUserPrompted()) {
			passwordField.resetToBlank();
		}
	}

	public Control createContents(final Composite composite) {
		final Composite root = WidgetFactory.createOutlinedComposite(composite);

		final SelectionGroup group = new SelectionGroup();

		directOption = new RadioButtonField(DialogStrings.getNoProxy(), group, root);
		systemOption = new RadioButtonField(DialogStrings.getAutoDetectLabel(), group, root);
		manualOption = new RadioButtonField(DialogStrings.getFollowingProxyLabel(), group, root);
		// createManualGroup and createAuthGroup assign hostField, portField, authCheckbox,
		// userField, passwordField and credentialsPanel, which the registrations and rules below
		// need.
		manualGroup = createManualGroup(root);

		directOption.register(this);
		systemOption.register(this);
		manualOption.register(this);
		authCheckbox.addListener(this);

		EnablementRule.forSources(manualOption, EnablementRule.forField(hostField), EnablementRule.forControl(portField.getControl()), EnablementRule.forField(authCheckbox));
		// The auth rule depends on the checkbox; it is also registered on manualOption and listens
		// to it, so changes of either source reach it.
		final EnablementRule authGate = EnablementRule.forSource(authCheckbox, EnablementRule.forField(userField), EnablementRule.forField(passwordField), EnablementRule.forControl(credentialsPanel));
		manualOption.register(authGate);
		manualOption.addListener(authGate);

		// Runs once before layout, so groups that do not match the current selection start hidden.
		updateVisibility();

		final GridLayoutHelper grid = GridLayoutHelper.createGrid(root);
		grid.addColumnSpacing();
		grid.addColumnGrow();
		grid.addRowFixed();
		grid.addColumnFixed();

		grid.addRowFixed();
		grid.addColumnFixed();
		grid.addRowFixed();
		grid.addColumnFixed();
		grid.addRowFixed();
		// The options take rows 0, 2 and 4 across two columns; the manual group sits below them at
		// row 6, in column 1 after the spacing column.
		grid.placeRefSpan(directOption, 0, 0, 1, 2);
		grid.placeRefSpan(systemOption, 2, 0, 1, 2);
		grid.placeRefSpan(manualOption, 4, 0, 1, 2);
		grid.place(manualGroup, 6, 1);
		return root;
	}

	public void applyTheme(final MnemonicAssigner r) {
		directOption.applyStyle(r);
		systemOption.applyStyle(r);
		manualOption.applyStyle(r);
		hostField.applyStyle(r);
		portField.applyStyle(r);
		authCheckbox.applyStyle(r);
		userField.applyStyle(r);
		passwordField.applyStyle(r);
	}

	/**
	 * Validation happens before the host or user is written. For example, a manual option with an
	 * empty host throws before any setter runs and leaves config unchanged. An empty user with
	 * authentication on also throws, and host and port stay unwritten.
	 */
	public void writeConfig(final HttpProxySettings config) throws UserException {
		boolean autoDetect = false;
		if (manualOption.isSelected()) {
			final String host = hostField.getTextOrNull();
			// getTextOrNull gives null for an empty entry, so this is the empty-host check.
			if (host == null) {
				throw new UserException(hostField, DialogStrings.getInvalidHostWarning(), "To not use a proxy, select the '" + DialogStrings.getNoProxy() + "' option.");
			}
			final int port = portField.getValue();
			if (authCheckbox.isChecked()) {
				final String user = userField.getTextOrNull();
				if (user == null) {
					throw new UserException(userField, DialogStrings.getEmptyUsernameWarning(), "If your proxy does not need authentication, unselect the '" + DialogStrings.getAuthenticationLabel() + "' option.");
				}
				config.setProxyUser(user);
			} else {
				config.setProxyUser(null);
			}
			config.setProxyHost(host);
			config.setProxyPort(port);
		} else {
			// For no proxy or auto-detect, only the host is cleared; the user and port keep their
			// earlier values.
			config.setProxyHost((String)null);
			if (systemOption.isSelected()) {
				autoDetect = true;
			}
		}
		// autoDetect ends up true only when the auto-detect option is selected.
		config.setAutoDetect(autoDetect);
	}

	public void runWithCredentials(final ProxyCredentials credentials, final Runnable runnable) {
		String password = null;
		// A password is taken only for a manual proxy with authentication; otherwise runWhenReady
		// gets null.
		if (manualOption.isSelected() && authCheckbox.isChecked()) {
			// If the user is prompted and the password field is empty, the runnable runs directly
			// and runWhenReady is skipped.
			if (credentials.isUserPrompted() && passwordField.hasNoText()) {
				runnable.run();
				return;
			}

			password = passwordField.getTextOrNull();
		}
		credentials.runWhenReady(password, runnable);
	}

	private void updateVisibility() {
		if (compact) {
			return;
		}

		final boolean manualSelected = manualOption.isSelected();

		// Auth visibility also requires the manual option, so hiding the manual group always hides
		// the auth group as well.
		final boolean authSelected = manualSelected && authCheckbox.isChecked();

		manualGroup.setVisible(manualSelected);
		authGroup.setVisible(authSelected);
	}

	private Control createManualGroup(final Composite composite) {
		final Composite root = WidgetFactory.createOutlinedComposite(composite);
		hostField = TextEntryField.createSingleLine(DialogStrings.getHostLabel(), root);
		portField = new SpinnerField(DialogStrings.getPortLabel(), root, 0, 65536);
		authCheckbox = new CheckboxField(DialogStrings.getAuthenticationLabel(), root);
		authGroup = createAuthGroup(root);

		final GridLayoutHelper grid = GridLayoutHelper.createGrid(root);
		grid.addColumnScaled();
		grid.addColumnPadding();
		grid.addColumnGrow();
		grid.addRowFixed();
		grid.addColumnFixed();

		grid.addRowFixed();
		grid.addColumnFixed();
		grid.addRowFixed();
		grid.addColumnFixed();
		grid.addRowFixed();
		// Host goes in row 0 and port in row 2; the checkbox (row 4) and the auth group (row 6)
		// span three columns.
		grid.placeItem(hostField, 0, 0);
		grid.placeItem(portField, 2, 0);
		grid.placeEntrySpan(authCheckbox, 4, 0, 1, 3);
		grid.placeSpan(authGroup, 6, 0, 1, 3);
		return root;
	}

	private Control createAuthGroup(final Composite composite) {
		final Composite root = WidgetFactory.createOutlinedComposite(composite);

		userField = TextEntryField.createSingleLine(DialogStrings.getUsernameLabel(), root);

		passwordField = new TrimmedTextField(DialogStrings.getPasswordLabel(), root);

		credentialsPanel = new CardPanel(root);
		// The hint names the title given to the editor, wraps at 400 times the DPI factor, and is
		// created inside credentialsPanel as one of its cards.
		hintLabel = TextControls.createWrappedLabel(DialogStrings.getPlainTextPasswordWarning(title),
				UiThread.getEventQueue().getSmallFont(),
				400 * DpiUtil.getDpiFactor(root),
				credentialsPanel);

		final GridLayoutHelper grid = GridLayoutHelper.createGrid(root);
		grid.addColumnSpacing();
		grid.addColumnScaled();
		grid.addColumnPadding();
		grid.addColumnGrow();
		grid.addRowFixed();
		grid.addColumnFixed();

		grid.addRowFixed();
		grid.addColumnFixed();
		grid.addRowFixed();
		grid.placeItem(userField, 0, 1);
		grid.placeItem(passwordField, 2, 1);
		grid.placeSpan(credentialsPanel, 4, 1, 1, 3);
		return root;
	}
}
