/*
 * Dialog that asks for a branch name and offers two affirmative buttons: plain add, and add and
 * checkout. Both lead to performAdd, which records the checkout choice and reads the name. It then
 * either closes at once or, when the branch model already contains the name, asks for confirmation
 * through a CheckboxDialog. On confirmation, OverwriteConfirmer sets overwriteConfirmed and closes
 * through affirmWithoutCheck. Callers read the outcome through getBranchName, isCheckout and
 * isOverwrite. Disposal with code 2 saves the checkout choice as the next default button.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AddBranchDialog extends ValidatedDialog implements EditorChecker {
    private final RefRepository branchModel;
    private final Settings settings;
    private final UiAction addAndCheckoutAction;
    public TagNameField branchNameField;
    /**
     * Set by OverwriteConfirmer. It stays false when the name is new or the overwrite prompt is
     * not confirmed.
     */
    boolean overwriteConfirmed;
    private String branchName;
    private boolean checkoutAfterAdd;

    public AddBranchDialog(@NotNull RefRepository branchModel, @Nullable TextSource2 commit, @NotNull Settings settings, @NotNull DialogParent parent) {
        super(268437616, AddBranchMessages.getAddBranchTitle(commit), AddBranchMessages.getBranchNameHint(), Icons.addBranch(), parent);
        if (branchModel == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{0}));
        } else if (settings == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{2}));
        } else if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{3}));
        } else {
            this.branchModel = branchModel;
            this.settings = settings;
            // This second affirmative action calls back into performAdd with checkout true.
            this.addAndCheckoutAction = new AddAndCheckoutAction(this, AddBranchMessages.getAddAndCheckoutLabel());
            this.setTitle(BranchStrings.getAddBranchText());
        }
    }

    @Override
    public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
        if (editor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{0}));
        } else {
            if (editor == this.branchNameField) {
                String name = this.branchNameField.getTextOrNull();
                if (name == null) {
                    throw new ValidationException2(AddBranchMessages.getBranchNameDescription());
                }

                // The name is added to the branch model and then removed again. An exception from
                // addEntry leaves the check before removeEntry runs and reaches the caller.
                this.branchModel.addEntry(name);
                this.branchModel.removeEntry(name);
            }

        }
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite parent) {
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{0}));
        } else {
            Composite composite = WidgetFactory.createOutlinedComposite(parent);
            this.branchNameField = new TagNameField(AddBranchMessages.getBranchLabel(), composite);
            this.branchNameField.setItems(this.branchModel.getEntries(), "");
            // Each edit passes through TagUtils.sanitizeName before it reaches the combo, so typed
            // or pasted text is rewritten rather than rejected.
            this.branchNameField.getCombo().addVerifyListener((event) -> {
                event.text = TagUtils.sanitizeName(event.text);
            });
            this.getLog().registerCheckingEditor(this.branchNameField, this);
            this.branchNameField.applyStyle(this.layout);
            // Three columns (scaled, padding, growing) and one fixed row, with the field placed at
            // column 0, row 0.
            GridLayoutHelper layout = GridLayoutHelper.createGrid(composite);
            layout.addColumnScaled();
            layout.addColumnPadding();
            layout.addColumnGrow();
            layout.addRowFixed();
            layout.placeItem(this.branchNameField, 0, 0);
            if (composite == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return composite;
            }
        }
    }

    @Override
    protected void populate(@NotNull ButtonBar buttonBar) {
        if (buttonBar == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{0}));
        } else {
            UiAction affirmativeAction = this.affirmativeAction();
            affirmativeAction.setName(AddBranchMessages.getAddBranchLabel());
            Button addButton = buttonBar.addButton(affirmativeAction, ButtonRole.AFFIRMATION);
            Button addAndCheckoutButton = buttonBar.addButton(this.addAndCheckoutAction, ButtonRole.AFFIRMATION);
            buttonBar.addButton(this.cancelAction(), ButtonRole.CANCEL);
            // The default button follows the stored git.addBranch.switch value, false when unset,
            // so Enter repeats the last choice between add and add-and-checkout.
            this.setDefaultButton(this.settings.getBoolean("git.addBranch.switch", false) ? addAndCheckoutButton : addButton);
            this.layout.addButton(addButton);
            this.layout.addButton(addAndCheckoutButton);
        }
    }

    @Override
    protected void setOkEnabled(boolean enabled) {
        // Keeps the add-and-checkout button enabled exactly when OK is, so an invalid name blocks
        // both paths.
        super.setOkEnabled(enabled);
        this.addAndCheckoutAction.setEnabledByUser(enabled);
    }

    @Override
    protected void onAffirmation() {
        this.performAdd(false);
    }

    @Override
    protected void dispose(int code) {
        super.dispose(code);
        // Only close code 2 stores the checkout choice. Other codes leave the saved default as it
        // was.
        if (code == 2) {
            this.settings.setBoolean("git.addBranch.switch", this.checkoutAfterAdd);
        }

    }

    /**
     * Returns the entered branch name; it is null until performAdd runs.
     */
    public String getBranchName() {
        return this.branchName;
    }

    public boolean isCheckout() {
        return this.checkoutAfterAdd;
    }

    public boolean isOverwrite() {
        return this.overwriteConfirmed;
    }

    /**
     * The checkout flag is recorded before the name is read, so it is set even when a null name
     * ends the call with the dialog still open. Example: typing an existing name and pressing
     * add-and-checkout stores true, finds the name in the model, and shows the overwrite prompt
     * instead of closing.
     */
    void performAdd(boolean checkout) {
        this.checkoutAfterAdd = checkout;
        this.branchName = this.branchNameField.getTextOrNull();
        if (this.branchName != null) {
            if (!this.branchModel.contains(this.branchName)) {
                // A new name closes through the base affirmation, with overwriteConfirmed left
                // unchanged.
                super.onAffirmation();
            } else {
                (new CheckboxDialog(BranchStrings.getAddBranchText(), AddBranchMessages.getOverwriteMessage(this.branchName), AddBranchMessages.getChooseDifferentNameHint(), AddBranchMessages.getOverwriteLabel(), true, null, this.getOwner())).show(new OverwriteConfirmer(this));
            }
        }
    }

    // Closes the dialog without checking again whether the branch exists.
    void affirmWithoutCheck() {
        super.onAffirmation();
    }
}
