/*
 * Builds a modal SSH host-key verification dialog in two forms: a question that asks to confirm a
 * fingerprint, and a warning when it has changed. create appends the key algorithm to the
 * fingerprint and picks the icon, texts and dangerous flag. createButtons uses that flag to style
 * Accept and to choose which button it returns. createDialogArea puts the inherited message area
 * above read-only server and fingerprint fields in one grid.
 */
package com.miratra.dvcs.transport.ssh;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

import norterex.WidgetFactory;
import norterex.ButtonRole;
import norterex.BaseDialog;
import norterex.DialogParent;
import norterex.AbstractDialog;
import norterex.IconLabel;
import norterex.ButtonBar;
import norterex.ReadOnlyTextField;
import norterex.GridLayoutHelper;
import norterex.MnemonicAssigner;

final class FingerprintDialog extends AbstractDialog
{
	private final String server;
	private final String fingerprint;
	private final boolean dangerous;

	public static BaseDialog createWithPort(String hostPort, int port, String algorithm, String fingerprint, boolean growl, DialogParent parent)
	{
		// Joins host and port with a colon, e.g. "host" and 2222 give "host:2222", then defers to
		// create.
		return create(hostPort + ':' + port, algorithm, fingerprint, growl, parent);
	}

	@NotNull
	public static BaseDialog create(String server, String algorithm, String fingerprint, boolean growl, DialogParent parent)
	{
		// E.g. fingerprint "ab:cd" with algorithm "ssh-ed25519" is shown as "ab:cd (type
		// ssh-ed25519)".
		final String actualFp = fingerprint + " (type " + algorithm + ')';
		final FingerprintDialog result;
		// growl true asks for confirmation with a normal Accept; false reports a changed
		// fingerprint and marks Accept as dangerous.
		if (growl)
			result = new FingerprintDialog(server, actualFp, false, IconLabel.QUESTION, "Please confirm the SSH server fingerprint.", "If you are unsure, contact your administrator.", parent);
		else
			result = new FingerprintDialog(server, actualFp, true, IconLabel.WARNING, "The fingerprint of the SSH server has changed!", "This might indicate a server attack. If unsure, contact your administrator.", parent);
		return result;
	}

	private FingerprintDialog(String server, String fingerprint, boolean dangerous, IconLabel icon, String title, String text, @NotNull DialogParent parent)
	{
		super(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL, icon, "SSH Server Verification", title, text, parent);
		this.server = server;
		this.fingerprint = fingerprint;
		this.dangerous = dangerous;
	}

	@Override
	protected Button createButtons(@NotNull ButtonBar buttonBar, @NotNull MnemonicAssigner assigner)
	{
		final Button accept = createButton("Accept", 2, dangerous ? ButtonRole.AFFIRMATION_DANGEROUS : ButtonRole.AFFIRMATION, buttonBar, assigner);
		final Button reject = createButton("Reject", -1, ButtonRole.CANCEL, buttonBar, assigner);
		// Both buttons are always created; a changed fingerprint returns Reject, otherwise Accept.
		return dangerous ? reject : accept;
	}

	@Override
	protected Control createDialogArea(Composite parent, int style, MnemonicAssigner assigner)
	{
		final Composite panel = WidgetFactory.createOutlinedComposite(parent);

		final ReadOnlyTextField serverField = ReadOnlyTextField.createReadOnlyText("Server", panel);
		serverField.setText(server);

		final ReadOnlyTextField fingerprintField = ReadOnlyTextField.createReadOnlyText("Fingerprint", panel);
		fingerprintField.setText(fingerprint);

		final GridLayoutHelper grid = GridLayoutHelper.createGrid(panel);
		grid.addColumnScaled();
		grid.addColumnPadding();
		grid.addColumnGrow();

		// Rows are added in order: 0 message area, 1 gap, 2 server field, 3 spacing, 4 fingerprint
		// field; the indices used below depend on this order.
		grid.addRowFixed();

		grid.addRowFixedGap();
		grid.addRowFixed();

		grid.addRowSpacing();
		grid.addRowFixed();

		grid.placeSpan(super.createDialogArea(panel, style, assigner), 0, 0, 1, 3);

		grid.placeItem(serverField, 2, 0);
		grid.placeItem(fingerprintField, 4, 0);

		return panel;
	}
}
