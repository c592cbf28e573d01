/*
 * Shows a server address with its certificate's MD5 and SHA fingerprints, plus a prompt and a
 * details text, and lets the user accept or reject the certificate. populateShell builds an outer
 * composite that holds a fingerprint panel and a button bar. The fingerprint panel in turn embeds
 * a details panel with an icon and the wrapped prompt and details labels. The isError flag given
 * to the constructor drives two choices together: which button is the default and which icon is
 * shown. All fields are set in the constructor and only read while the shell is populated.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * A dialog that shows the user the certificate fingerprints and allows
 * accepting or rejecting it.
 */
final class CertificateAcceptDialog extends BaseDialog {

  private final String prompt;
  private final String details;
  private final boolean rejectByDefault;

  private final SvnUrl server;
  private final CertificateCredentials certificate;

  public CertificateAcceptDialog(String prompt, String details, boolean isError, @NotNull SvnUrl server, @NotNull CertificateCredentials certificate, @NotNull DialogParent parent) {
    super(
        2160,
        parent
    );

    this.prompt = prompt;
    this.details = details;
    // When true, Reject becomes the default button and a warning icon replaces the question icon.
    this.rejectByDefault = isError;

    this.server = server;
    this.certificate = certificate;
    setSettings(DialogDefaults.get());
  }

  /**
   * @see BaseDialog#populateShell(Shell)
   */
  @Override
  protected void populateShell(@NotNull Shell shell) {
    final Composite composite = WidgetFactory.createOutlinedComposite(shell);
    final Composite fingerprintPanel = createFingerprintPanel(composite);
    final Control buttons = createButtons(composite);

    FormDialog.layoutContentAndButtons(fingerprintPanel, buttons, composite);
  }

  private Control createButtons(Composite composite) {
    final ButtonBar buttonBar = new ButtonBar(composite);

    final Button acceptButton = buttonBar.addButton(new OptionAction(this, "Accept", 2), ButtonRole.AFFIRMATION);
    final Button rejectButton = buttonBar.addButton(new OptionAction(this, "Reject", -1), ButtonRole.CANCEL);

    // Mnemonics are assigned only after both buttons have been added, so the assigner sees the
    // whole pair at once.
    final MnemonicAssigner assigner = MnemonicAssigner.create();
    assigner.addButton(acceptButton);
    assigner.addButton(rejectButton);
    assigner.assign();

    // Pressing Enter on an error dialog picks Reject, and otherwise picks Accept.
    setDefaultButton(rejectByDefault ? rejectButton : acceptButton);

    return buttonBar.getControl();
  }

  private Composite createFingerprintPanel(Composite composite) {
    final Composite panel = WidgetFactory.createOutlinedComposite(composite);

    final ReadOnlyTextField serverField = ReadOnlyTextField.createReadOnlyText("Server", panel);
    serverField.setText(server.toString());
    final ReadOnlyTextField md5Field = ReadOnlyTextField.createReadOnlyText("MD5 fingerprint", panel);
    md5Field.setText(certificate.getMd5());
    final ReadOnlyTextField shaField = ReadOnlyTextField.createReadOnlyText("SHA fingerprint", panel);
    shaField.setText(certificate.getSha());

    // The grid helper is created only after the three fields exist as children of panel.
    final GridLayoutHelper h = GridLayoutHelper.createGrid(panel);
    h.addColumnScaled();
    h.addColumnPadding();
    h.addColumnGrow();
    h.addRowFixed();
    h.addColumnFixed();
    h.addRowFixed();
    h.addColumnFixed();
    h.addRowFixed();
    h.addColumnFixed();
    h.addRowFixed();

    // The fields use indices 2, 4 and 6, in the order server, MD5, SHA. The details panel takes
    // index 0, 0 with the span 1 by 3 given to placeSpan.
    h.placeItem(serverField, 2, 0);
    h.placeItem(md5Field, 4, 0);
    h.placeItem(shaField, 6, 0);
    h.placeSpan(createDetailsPanel(panel), 0, 0, 1, 3);

    return panel;
  }

  private Composite createDetailsPanel(Composite composite) {
    final Composite panel = WidgetFactory.createOutlinedComposite(composite);

    // The icon follows the same rejectByDefault flag as the default button, so a warning icon
    // always comes with Reject as default.
    final Control icon = (rejectByDefault ? IconLabel.WARNING : IconLabel.QUESTION).createIcon(panel);

    // The wrap width scales with display density; for example, a DPI factor of 2 gives 500 * 2 =
    // 1000.
    final int wrapWidth = 500 * DpiUtil.getDpiFactor(panel);
    final Control promptLabel = TextControls.createWrappedLabel(prompt, UiThread.getEventQueue().getDefaultFont(), wrapWidth, panel);
    final Control detailsLabel = TextControls.createWrappedLabel(details, UiThread.getEventQueue().getSystemFont(), wrapWidth, panel);

    final GridLayoutHelper h = GridLayoutHelper.createGrid(panel);
    h.addColumnScaled();
    h.addColumnSpacing();
    h.addColumnGrow();
    h.addRowFixed();
    h.addColumnFixed();
    h.addRowGrow();

    // The icon starts at 0, 0 with a span of 3 by 1, while the prompt and details labels go to 0,
    // 2 and 2, 2.
    h.placeFull(icon, 0, 0, 3, 1, true, true, false, true);
    h.place(promptLabel, 0, 2);
    h.place(detailsLabel, 2, 2);

    return panel;
  }

}
