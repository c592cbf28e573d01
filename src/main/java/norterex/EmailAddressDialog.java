/*
 * Prompts for an email address when a report is sent with an empty email field. The field is
 * validated with BugReport.isValidEmail through the dialog log's editor checking, and its text is
 * captured in dispose so getEmail still works after the dialog closes. "Send without Email" is the
 * cancel button.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class EmailAddressDialog extends ValidatedDialog implements EditorChecker {

    private TextEntryField emailField;
    private String email;

    public EmailAddressDialog(@NotNull DialogParent dialogParent) {
        super(SWT.DIALOG_TRIM | SWT.RESIZE, "Please provide your email address", "We may need to contact you to get more details relating to your bug report.", dialogParent);
        this.setTitle("Email Address");
        affirmativeAction().setName("Send");
    }

    @Override
    protected void populate(@NotNull ButtonBar buttonBar) {
        final Button sendButton = buttonBar.addButton(affirmativeAction(), ButtonRole.AFFIRMATION);
        buttonBar.addButton(new CancelOwnerTask(this, "Send without Email"), ButtonRole.CANCEL);

        // Pressing Enter triggers Send.
        setDefaultButton(sendButton);
    }

    @Override
    protected @NotNull Control createContent(@NotNull Composite parent) {
        final Composite panel = WidgetFactory.createOutlinedComposite(parent);

        emailField = new TextEntryField("Email", false, panel);

        emailField.focus();

        getLog().registerCheckingEditor(emailField, this);

        final GridLayoutHelper h = GridLayoutHelper.createGrid(panel);

        h.addColumnScaled();
        h.addColumnPadding();
        h.addColumnGrow();

        h.placeItem(emailField, h.addRowFixed(), 0);

        return panel;
    }

    @Override
    public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
        // Only the email field is checked; an empty field yields null and is reported as invalid
        // too.
        if (editor == emailField) {
            String email = emailField.getTextOrNull();
            if (email == null || !BugReport.isValidEmail(email)) {
                throw new ValidationException2("Email address not valid.");
            }
        }
    }

    @Override
    protected void dispose(int applyCode) {
        // Captured before super.dispose for whatever apply code closed the dialog, so even a
        // cancel leaves the typed text in email.
        this.email = emailField.getTextOrNull();

        super.dispose(applyCode);
    }

    @Nullable
    public String getEmail() {
        return email;
    }

}
