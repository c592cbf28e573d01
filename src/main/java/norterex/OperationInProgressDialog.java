/*
 * Asks how to go on with an interrupted operation, offering Continue and Abort radio buttons, each
 * with an explanation. When continuing is not possible, Continue and its explanation are disabled
 * and Abort is preselected. Any button change re-evaluates OK through openShell, and on OK the
 * choice is copied into two flags that callers read after the dialog closes.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class OperationInProgressDialog extends OptionDialog implements EditorListener {
    /**
     * Operation name, inserted into the heading, the button texts and both explanations.
     */
    private final String operation;
    /**
     * Decides whether Continue starts out selected or disabled.
     */
    private final boolean canContinue;
    private RadioButtonField continueButton;
    private RadioButtonField abortButton;
    /**
     * Written only in onAffirmation, so both stay false when the dialog is cancelled.
     */
    private boolean continueEnabled;
    private boolean abortEnabled;

    public OperationInProgressDialog(@NotNull String operation, @NotNull String s, boolean canContinue, @NotNull DialogParent parent) {
        // The operation name builds the heading and description. The argument s replaces the
        // window title below.
        super(268437616,
                operation + " in progress",
                "You are currently in the middle of a " + operation + ". Specify how you want to proceed.",
                parent
        );
        // Argument numbers are zero-based positions. canContinue at 2 is primitive, so parent is
        // reported as 3.
        if (operation == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (s == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else {
            this.operation = operation;
            this.canContinue = canContinue;
            this.setTitle(s);
        }
    }

    @Override
    public void editorChanged(@NotNull CheckableEditor editor) {
        if (editor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Any radio change rechecks whether OK may be enabled.
            this.openShell();
        }
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite composite) {
        if (composite == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            Composite composite1 = WidgetFactory.createOutlinedComposite(composite);
            // Both buttons join one SelectionGroup.
            SelectionGroup group = new SelectionGroup();
            this.continueButton = new RadioButtonField("Continue " + this.operation, group, composite1);
            this.abortButton = new RadioButtonField("Abort " + this.operation, group, composite1);
            // The Continue explanation is kept in control so it can be disabled together with its
            // button.
            Control control = TextControls.createLabel(
                    "Restart the " + this.operation + "-operation after having resolved a merge conflict.",
                    UiThread.getEventQueue().getSmallFont(),
                    composite1
            );
            Control control1 = TextControls.createLabel(
                    "Restore the original branch and abort the " + this.operation + "-operation. ",
                    UiThread.getEventQueue().getSmallFont(),
                    composite1
            );
            // With canContinue false, Abort is selected, so OK is usable from the start.
            if (this.canContinue) {
                this.continueButton.onSelected();
            } else {
                this.continueButton.setEnabled(false);
                control.setEnabled(false);
                this.abortButton.onSelected();
            }

            // Listeners are added after the initial selection, so openShell is called directly to
            // set OK's first state.
            this.continueButton.addListener(this);
            this.abortButton.addListener(this);
            this.openShell();
            // Rows alternate between a button and its explanation, with a section gap row
            // separating the Continue pair from the Abort pair.
            GridLayoutHelper layout = GridLayoutHelper.createGrid(composite1);
            layout.addColumnSpacing();
            layout.addColumnGrow();
            layout.addRowFixed();
            layout.addColumnFixed();
            layout.addRowFixed();
            layout.addSectionGapRow();
            layout.addRowFixed();
            layout.addColumnFixed();
            layout.addRowFixed();
            layout.placeRefSpan(this.continueButton, 0, 0, 1, 2);
            layout.placeFull(control, 2, 1, 1, 1, true, true, true, false);
            layout.placeRefSpan(this.abortButton, 4, 0, 1, 2);
            layout.placeFull(control1, 6, 1, 1, 1, true, true, true, false);
            if (composite1 == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return composite1;
            }
        }
    }

    @Override
    protected void onAffirmation() {
        // Both flags are read from the buttons at OK time.
        this.continueEnabled = this.continueButton.isSelected();
        this.abortEnabled = this.abortButton.isSelected();
        super.onAffirmation();
    }

    public boolean isContinueEnabled() {
        return this.continueEnabled;
    }

    public boolean isAbortEnabled() {
        return this.abortEnabled;
    }

    private void openShell() {
        // OK is enabled only when one of the two buttons is selected.
        this.setOkEnabled(this.continueButton.isSelected() || this.abortButton.isSelected());
    }
}
