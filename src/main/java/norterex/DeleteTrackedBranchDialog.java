/*
 * Confirmation dialog for deleting branches that, when trackedBranches is non-empty, offers a
 * checkbox to also delete those tracked branches and a second one to delete them from the remote
 * repository. The remote checkbox is enabled only while the tracked one is ticked. On closing with
 * button id 2 the two states pick one of three plans: remove branchesToDelete only, remove them
 * together with the tracked branches, or also run a DeleteBranchTask on the tracked branches. Both
 * checkboxes stay null when there are no tracked branches, and the focus and dispose steps guard
 * for that.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

final class DeleteTrackedBranchDialog extends CheckboxDialog {
    private CheckboxField trackedCheckbox;
    private CheckboxField remoteCheckbox;

    final List trackedBranches;
    final List branchesToDelete;
    final RepositoryRoot repository;
    final ViewActionContext taskRunner;

    DeleteTrackedBranchDialog(IconLabel image, String caption, String message, String checkbox1, String checkbox2, String name, boolean defaultButton, String location, DialogParent checkboxText, List actionHandler, List tooltip, RepositoryRoot message1, ViewActionContext checkboxTooltip) {
        super(image, caption, message, checkbox1, checkbox2, name, defaultButton, location, checkboxText);

        this.trackedBranches = actionHandler;
        this.branchesToDelete = tooltip;
        this.repository = message1;
        this.taskRunner = checkboxTooltip;
    }

    @Override
    protected Control createContent(Composite parent, int messageStyle, MnemonicAssigner defaultProvider) {
        // With no tracked branches the base content is returned as is and both checkboxes stay
        // null.
        if (trackedBranches.isEmpty()) return super.createContent(parent, messageStyle, defaultProvider);

        Composite content = WidgetFactory.createOutlinedComposite(parent);
        Control image = super.createContent(content, messageStyle, defaultProvider);
        // A non-null result is used to name that branch in the labels; null gives the plural
        // "Delete tracked branches".
        final BranchName singleBranch = CollectionUtils.<BranchName>findSingle(trackedBranches);
        StringBuilder text = new StringBuilder();
        text.append("Delete tracked branch");
        if (singleBranch != null) text.append(" '").append(singleBranch.getTitle()).append("'");
        else text.append("es");
        trackedCheckbox = new CheckboxField(text.toString(), content);
        trackedCheckbox.applyStyle(defaultProvider);
        if (trackedBranches.size() > 0) {
            text.setLength(0);
            text.append("Delete from remote repository");
            if (singleBranch != null) {
                // The single branch's remote goes through Assertions.checkNotNull and its
                // description is appended, e.g. "Delete from remote repository 'origin'".
                final NamedItem remote = Assertions.checkNotNull(singleBranch.remote());
                text.append(" '").append(remote.getDescription()).append("'");
            }
            remoteCheckbox = new CheckboxField(text.toString(), content);
            remoteCheckbox.applyStyle(defaultProvider);
            // The remote checkbox is enabled only while the tracked checkbox is checked
            EditorListener editorListener = new EditorListener() {
                @Override
                public void editorChanged(CheckableEditor editingField) {
                    // The remote checkbox is user-editable only while the tracked checkbox is
                    // selected.
                    boolean tracked = trackedCheckbox.isChecked();
                    remoteCheckbox.setEnabled(tracked);
                }
            };
            // Called once directly so the remote checkbox's enabled state matches the initial
            // tracked value before any change event arrives.
            editorListener.editorChanged(trackedCheckbox);
            trackedCheckbox.addListener(editorListener);
        }
        GridLayoutHelper g = GridLayoutHelper.createGrid(content);
        g.addColumnSpacing();
        g.addColumnGrow();
        g.addRowFixed();
        // The message spans two columns in row 0, the tracked checkbox spans both in the next row,
        // and the remote checkbox sits indented in column 1 of a further row.
        g.placeSpan(image, 0, 0, 1, 2);
        g.addColumnFixed();
        int y = g.addRowFixed();
        g.placeEntrySpan(trackedCheckbox, y, 0, 1, 2);
        if (remoteCheckbox != null) {
            g.addColumnFixed();
            g.placeEntry(remoteCheckbox, g.addRowFixed(), 1);
        }
        return content;
    }

    @Override
    protected void focusFirstControl() {
        if (trackedCheckbox != null) trackedCheckbox.focus();
        else super.focusFirstControl();
    }

    @Override
    protected void dispose(int buttonId) {
        boolean deleteTracking = trackedCheckbox != null && trackedCheckbox.isChecked();
        // The remote choice counts only when the tracked box is also ticked, matching the enabling
        // rule, so a checked but disabled remote box is ignored.
        boolean deleteRemote = deleteTracking && remoteCheckbox != null && remoteCheckbox.isChecked();
        super.dispose(buttonId);
        if (buttonId != 2) return;

        if (deleteRemote) {
            // The tracked branches are appended to branchesToDelete itself, so the list passed to
            // the constructor is changed.
            branchesToDelete.addAll(trackedBranches);
            RemoveBranchesOperation op1 = new RemoveBranchesOperation(repository, branchesToDelete);
            DeleteBranchTask op2 = new DeleteBranchTask(repository, trackedBranches);
            // Both steps are combined into one CompositeOperation queued as a single operation.
            execute(new CompositeOperation(op1, op2));
        } else if (deleteTracking) {
            branchesToDelete.addAll(trackedBranches);
            execute(new RemoveBranchesOperation(repository, branchesToDelete));
        } else {
            // With neither box ticked only the originally listed branches are removed.
            execute(new RemoveBranchesOperation(repository, branchesToDelete));
        }
    }

    /**
     * Every plan goes to the context's task queue under the title "Delete Branch".
     */
    private void execute(CommandSource operation) {
        taskRunner.getTaskQueue().execute(operation, new BaseOutputSource("Delete Branch"));
    }
}
