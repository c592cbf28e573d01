/*
 * Lets the user choose the public, draft or secret phase for a commit, starting from its current
 * phase. Three radio buttons share one selection group, and each is registered with checkEditor as
 * its checker. checkEditor shows a warning detail whenever a public commit would leave public. On
 * affirmation, that same case asks for confirmation in a CheckboxDialog; the choice is stored in
 * phase, read by getPhase, only after confirmation.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class SetPhaseDialog extends ValidatedDialog implements EditorChecker {

    private RadioButtonField publicButton;
    private RadioButtonField draftButton;
    private RadioButtonField secretButton;
    /**
     * Holds the starting phase until affirmation replaces it with the selection, and it is the
     * fallback in selectedPhase when no button is selected.
     */
    FileChanges phase;

    public SetPhaseDialog(@NotNull FileChanges phase, @NotNull DialogParent parent) {
        super(268437616, "Set phase of commit",
                "Select the name 'phase' for the current commit.", parent);

        this.phase = phase;

        setTitle("Change Phase");
    }

    @NotNull
    @Override
    protected Control createContent(@NotNull Composite parent) {
        Composite panel = WidgetFactory.createOutlinedComposite(parent);

        SelectionGroup s = new SelectionGroup();
        publicButton = new RadioButtonField("Public (commit is known to other users as well)", s, panel);
        draftButton = new RadioButtonField("Draft (local commit, will be made public on next push)", s, panel);
        secretButton = new RadioButtonField("Secret (local commit, won't be shared with others)", s, panel);

        // The button matching the starting phase is preselected; any phase that is neither secret
        // nor draft must be public, or Assertions.check fails.
        if (phase == FileChanges.SECRET) {
            secretButton.onSelected();
        } else if (phase == FileChanges.DRAFT) {
            draftButton.onSelected();
        } else {
            Assertions.check(phase == FileChanges.PUBLIC);
            publicButton.onSelected();
        }

        getLog().registerCheckingEditor(publicButton, this);
        getLog().registerCheckingEditor(draftButton, this);
        getLog().registerCheckingEditor(secretButton, this);

        GridLayoutHelper grid = GridLayoutHelper.createGrid(panel);
        grid.addColumnGrow();
        grid.addRowFixed();
        grid.addColumnFixed();
        grid.addRowFixed();
        grid.addColumnFixed();
        grid.addRowFixed();

        grid.placeRefSpan(publicButton, 0, 0, 1, 1);
        grid.placeRefSpan(draftButton, 2, 0, 1, 1);
        grid.placeRefSpan(secretButton, 4, 0, 1, 1);

        return panel;
    }

    @Override
    public void checkEditor(@NotNull CheckableEditor editor) {
        // The editor argument is not used. For example, a public start with draft selected sets
        // the warning, and reselecting public clears it.
        FileChanges selected = selectedPhase();
        if (phase == FileChanges.PUBLIC && selected != FileChanges.PUBLIC)
            setDetail("Changing a commit from 'public' to '"
                    + selected.toString() + "' may cause confusion "
                    + "for other users.");
        else
            setDetail((String) null);
    }

    @Override
    protected void onAffirmation() {
        // selected is final so the anonymous confirm action can still read it after this method
        // has returned.
        final FileChanges selected = selectedPhase();
        if (phase == FileChanges.PUBLIC && selected != FileChanges.PUBLIC) {
            new CheckboxDialog(getTitle(),
                    "Do you really want to change the phase of a public commit?",
                    "Changing a commit from 'public' to '"
                            + selected.toString() + "' may cause confusion "
                            + "for other users.",
                    "Change",
                    true, null, getOwner()).show(new ConfirmOrDeclineAction() {
                @Override
                protected void onConfirmed() {
                    // phase changes only on confirmation; if the user declines, phase stays public
                    // and the base affirmation does not run.
                    phase = selected;
                    // The qualified super call reaches the inherited onAffirmation from inside the
                    // anonymous class.
                    SetPhaseDialog.super.onAffirmation();
                }
            });
            // Returns at once, leaving the rest of the affirmation to onConfirmed.
            return;
        }
        phase = selected;
        super.onAffirmation();
    }

    public FileChanges getPhase() {
        return phase;
    }

    private FileChanges selectedPhase() {
        // Checks public, then draft, then secret; if none is selected, the current phase is
        // returned unchanged.
        return publicButton.isSelected() ? FileChanges.PUBLIC
                : draftButton.isSelected() ? FileChanges.DRAFT
                        : secretButton.isSelected() ? FileChanges.SECRET: phase;
    }
}
