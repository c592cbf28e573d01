/*
 * Confirmation dialog for deleting a pull request, with one checkbox for also deleting its
 * comments. The checkbox starts checked and Cancel is the default button. The checkbox state is
 * copied into deleteComments only when the user affirms, and DeletePullRequestTask reads it
 * through shouldDeleteComments.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class DeletePullRequestDialog extends OptionDialog {
    private CheckboxField commentCheckbox;
    /**
     * Stays false unless onAffirmation ran, so a dialog that was never affirmed reports false.
     */
    private boolean deleteComments;

    public DeletePullRequestDialog(@NotNull DialogParent parent) {
        super(268437616, "Delete Pull Request", "Select whether to delete attached comments.", IconRegistry.getWarningIcon(), parent);
        if(parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        this.setTitle(ReviewLabels.getDeletePullRequestLabel());
        this.affirmativeAction().setName("Delete");
    }

    @Override
    protected void populate(@NotNull ButtonBar buttonBar) {
        if(buttonBar == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        buttonBar.addButton(this.affirmativeAction(), ButtonRole.AFFIRMATION);
        // Cancel, not Delete, is made the default button.
        this.setDefaultButton(buttonBar.addButton(this.cancelAction(), ButtonRole.CANCEL));
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite composite) {
        if(composite == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        Composite outlined = WidgetFactory.createOutlinedComposite(composite);
        this.commentCheckbox = new CheckboxField("Delete Pull Request Comments", outlined);
        // Comments are deleted along with the pull request unless the user unchecks this.
        this.commentCheckbox.setChecked(true);
        GridLayoutHelper h = GridLayoutHelper.createGrid(outlined);
        h.addColumnGrow();
        h.addRowFixed();
        // One growing column and one fixed row hold the checkbox at cell 0,0.
        h.placeWithFlags(this.commentCheckbox.getControl(), 0, 0, true, true, true, false);
        if(outlined == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return outlined;
    }

    @Override
    protected void onAffirmation() {
        // Read before super.onAffirmation so the choice is kept in a plain field that
        // shouldDeleteComments returns without touching the checkbox.
        this.deleteComments = this.commentCheckbox.isChecked();
        super.onAffirmation();
    }

    public boolean shouldDeleteComments() {
        return this.deleteComments;
    }
}
