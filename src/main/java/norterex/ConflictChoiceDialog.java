/*
 * Asks which pair of file states to compare for a file changed in both the index and the working
 * tree, using three radio buttons in one selection group. The button that is selected when the
 * user confirms becomes a DiffMode, which getChoice returns. The choice is read from the buttons
 * in onAffirmation, so getChoice is only usable after the dialog has been confirmed.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class ConflictChoiceDialog extends OptionDialog {
    private RadioButtonField buttonTheirs;
    private RadioButtonField buttonBase;
    private RadioButtonField buttonOurs;
    private DiffMode choice;

    public ConflictChoiceDialog(String filename, @NotNull DialogParent parent) {
        // The constructor checks parent for null only after the super call, because Java requires
        // the super call to come first; the title and the label of the affirmative button are set
        // once that check passes.
        super(268437600, StatusMessages.modifiedInIndexAndWorkingTree(filename), StatusMessages.selectFileStatesPrompt(), parent);
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            this.setTitle(StatusMessages.getDefaultText());
            this.affirmativeAction().setName(StatusMessages.compare());
        }
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite composite) {
        if (composite == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            Composite composite1 = WidgetFactory.createOutlinedComposite(composite);
            // All three buttons share one group, so selecting one of them clears the others.
            SelectionGroup group = new SelectionGroup();
            this.buttonOurs = new RadioButtonField(StatusMessages.headVsIndex(), group, composite1);
            this.buttonBase = new RadioButtonField(StatusMessages.headVsWorkingTree(), group, composite1);
            this.buttonTheirs = new RadioButtonField(StatusMessages.indexVsWorkingTree(), group, composite1);
            // Pre-selects the index-versus-working-tree option, so onAffirmation has a selection
            // even if the user never clicks a button.
            this.buttonTheirs.onSelected();
            this.buttonOurs.applyStyle(this.layout);
            this.buttonBase.applyStyle(this.layout);
            this.buttonTheirs.applyStyle(this.layout);
            GridLayoutHelper grid = GridLayoutHelper.createGrid(composite1);
            grid.addColumnGrow();
            grid.addRowFixed();
            grid.addColumnFixed();
            grid.addRowFixed();
            grid.addColumnFixed();
            grid.addRowFixed();
            // Each button is placed at a different first index (0, 2 and 4) with a span of one by
            // one, which stacks the three options in order.
            grid.placeRefSpan(this.buttonOurs, 0, 0, 1, 1);
            grid.placeRefSpan(this.buttonBase, 2, 0, 1, 1);
            grid.placeRefSpan(this.buttonTheirs, 4, 0, 1, 1);
            if (composite1 == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return composite1;
            }
        }
    }

    @Override
    protected void onAffirmation() {
        // Maps each button to a mode: the button labelled index vs working tree gives
        // workingTreeVsIndex, head vs working tree gives workingTreeVsHead, and head vs index
        // gives indexVsHead. If none is selected, RegistrationException is thrown.
        if (this.buttonTheirs.isSelected()) {
            this.choice = DiffMode.workingTreeVsIndex;
        } else if (this.buttonBase.isSelected()) {
            this.choice = DiffMode.workingTreeVsHead;
        } else {
            if (!this.buttonOurs.isSelected()) {
                throw new RegistrationException();
            }

            this.choice = DiffMode.indexVsHead;
        }

        // The choice is stored before the superclass handling runs, so anything that handling
        // triggers can already call getChoice.
        super.onAffirmation();
    }

    @NotNull
    public DiffMode getChoice() {
        // Throws IllegalStateException if called before onAffirmation has set a choice.
        DiffMode choice = this.choice;
        if (choice == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return choice;
        }
    }
}
