/*
 * Asks for a GitHub two-factor security code in a single text field and keeps the entered value
 * once the dialog is confirmed, for CodeDialogRunner to read.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A simple dialog to collect security code after login using GitHub's two factor authentication.
 */
final class TwoFactorCodeDialog extends ValidatedDialog {
    private TextEntryField codeField;
    /**
     * Null until onAffirmation stores the field text.
     */
    private String code;

    public TwoFactorCodeDialog(@NotNull String username, @NotNull DialogParent context) {
        super(268437616, "Enter the security code for '" + username + "'",
                "This code is either sent to you by SMS from GitHub or you can retrieve it from your TOTP application (on your smartphone).", context);
        setTitle("GitHub Security Code");
    }

    @Override
    protected void onAffirmation() {
        // getRequiredText reads the field's text, and it is stored before the base handler runs.
        code = codeField.getRequiredText();
        super.onAffirmation();
    }

    @NotNull
    @Override
    protected Control createContent(@NotNull Composite parent) {
        Composite panel = WidgetFactory.createOutlinedComposite(parent);

        codeField = new TextEntryField("Security Code", false, panel);
        codeField.applyStyle(this.layout);

        // Same three-column grid as the pull request dialog (scaled label, padding, growing
        // field), with one fixed row.
        GridLayoutHelper helper = GridLayoutHelper.createGrid(panel);
        helper.addColumnScaled();
        helper.addColumnPadding();
        helper.addColumnGrow();
        helper.placeItem(codeField, helper.addRowFixed(), 0);
        return panel;
    }

    public String getCode() {
        return code;
    }
}
