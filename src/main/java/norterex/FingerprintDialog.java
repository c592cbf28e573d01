/*
 * Asks the user whether to accept a server's certificate fingerprint, showing the host and SHA
 * fingerprint above an Accept and a Reject button. populateShell builds the details area and the
 * button bar and lays them out together, and the details area embeds a warning block at its top.
 * The warning's icon and wording, and which button is the default, both depend on whether a
 * previous fingerprint was supplied. In FingerprintTrustManager a previous fingerprint is passed
 * only when the stored one differs from the presented one, so that case is treated as a possibly
 * dangerous change.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FingerprintDialog extends BaseDialog {
   private final String fingerprint;
   @Nullable
   private final String previousFingerprint;
   private final String host;

   public FingerprintDialog(@NotNull String fingerprint, @Nullable String previousFingerprint, @NotNull String host, @NotNull DialogParent parent) {
      super(2160, parent);
      this.fingerprint = fingerprint;
      this.previousFingerprint = previousFingerprint;
      this.host = host;
      this.setTitle("Server Fingerprint");
   }

   @Override
   protected void populateShell(@NotNull Shell shell) {
      Composite content = WidgetFactory.createOutlinedComposite(shell);
      Control details = this.createDetailsArea(content);
      Control buttons = this.createButtons(content);
      FormDialog.layoutContentAndButtons(details, buttons, content);
   }

   private Control createButtons(Composite parent) {
      ButtonBar buttonBar = new ButtonBar(parent);
      Button acceptButton = buttonBar.addButton(new OptionAction(this, "Accept", 2), ButtonRole.AFFIRMATION);
      Button rejectButton = buttonBar.addButton(new OptionAction(this, "Reject", -1), ButtonRole.CANCEL);
      // assign() runs only after both buttons are added, so it works on the complete set of
      // buttons at once.
      MnemonicAssigner mnemonics = MnemonicAssigner.create();
      mnemonics.addButton(acceptButton);
      mnemonics.addButton(rejectButton);
      mnemonics.assign();
      // With a changed fingerprint the default button is Reject, so simply confirming the dialog
      // does not accept the new certificate; for a host seen for the first time the default is
      // Accept.
      this.setDefaultButton(this.previousFingerprint != null?rejectButton:acceptButton);
      return buttonBar.getControl();
   }

   private Composite createDetailsArea(Composite parent) {
      Composite composite = WidgetFactory.createOutlinedComposite(parent);
      ReadOnlyTextField serverField = ReadOnlyTextField.createReadOnlyText("Server", composite);
      serverField.setText(this.host);
      ReadOnlyTextField fingerprintField = ReadOnlyTextField.createReadOnlyText("SHA fingerprint", composite);
      fingerprintField.setText(this.fingerprint);
      // Rows are added as items are placed, top to bottom: the warning area first, spanning the
      // three columns, then the server field, then the fingerprint field.
      GridLayoutHelper layout = GridLayoutHelper.createGrid(composite);
      layout.addColumnScaled();
      layout.addColumnPadding();
      layout.addColumnGrow();
      layout.placeSpan(this.createWarningArea(composite), layout.addRowFixed(), 0, 1, 3);
      layout.addColumnFixed();
      layout.placeItem(serverField, layout.addRowFixed(), 0);
      layout.addColumnFixed();
      layout.placeItem(fingerprintField, layout.addRowFixed(), 0);
      return composite;
   }

   private Composite createWarningArea(Composite parent) {
      Composite composite = WidgetFactory.createOutlinedComposite(parent);
      IconLabel icon;
      String message;
      String hint;
      // A non-null previous fingerprint means the stored value no longer matches the server, so
      // the warning icon and stronger wording are used instead of the question form.
      if (this.previousFingerprint != null) {
         icon = Icons.warning;
         message = "The server fingerprint has changed! Is the change correct?";
         hint = "This might indicate a security problem! When in doubt, contact your server administrator.";
      } else {
         icon = Icons.question;
         message = "Is the following server fingerprint correct?";
         hint = "When in doubt, contact your server administrator.";
      }

      // Both labels wrap at the same width, 500 scaled by the integer DPI factor; for example, a
      // factor of 2 gives 1000 pixels.
      int width = 500 * DpiUtil.getDpiFactor(composite);
      Control messageLabel = TextControls.createWrappedLabel(message, UiThread.getEventQueue().getDefaultFont(), width, composite);
      Control hintLabel = TextControls.createWrappedLabel(hint, UiThread.getEventQueue().getSmallFont(), width, composite);
      GridLayoutHelper layout = GridLayoutHelper.createGrid(composite);
      layout.addColumnScaled();
      layout.addColumnSpacing();
      layout.addColumnGrow();
      layout.addRowFixed();
      layout.addColumnFixed();
      layout.addRowGrow();
      // The icon takes column 0 beside the text, while the message and the smaller-font hint below
      // it share the growing column at index 2.
      layout.placeFull(icon.createIcon(composite), 0, 0, 3, 1, true, true, false, true);
      layout.place(messageLabel, 0, 2);
      layout.place(hintLabel, 2, 2);
      return composite;
   }
}
