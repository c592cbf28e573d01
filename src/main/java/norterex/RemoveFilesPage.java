/*
 * Asks which files to remove and whether to delete the local copies, using a checkable file table
 * with a checkbox below it. Table changes come back through notifyChanged, which revalidates so
 * that an empty table shows an error. onAffirmation copies the checked changesets and the checkbox
 * state into fields that the confirm callback reads through the getters. dispose stores the
 * checkbox state in settings.
 */
package norterex;

import java.util.Collections;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class RemoveFilesPage extends OptionDialog implements DateChangeListener {
    private final StatusResult2 selection;
    private final Settings settings;
    private ChangeListPanel fileTable;
    private CheckboxField deleteLocalOption;
    private boolean deleteLocalFile;
    private ChangesetCollection selectedFiles;

    public RemoveFilesPage(@NotNull StatusResult2 selection, @NotNull Settings settings,
                           @NotNull WindowStateProvider windowState, @NotNull DialogParent parent) {

        super(268437616, "Remove files from the repository", "Select the files you want to remove from the repository or working tree (stopped from tracking).", Icons.remove(), parent);
        this.selection = selection;
        this.settings = settings;
        this.setTitle(RemoveFilesTexts.removeLabel());
        this.affirmativeAction().setName(RemoveFilesTexts.removeTitle());
        this.setSettings("git.remove", 500, windowState);
    }

    public void validateSelection(ChangeListPanel source) {
        boolean nothingSelected = source.isEmpty();
        // The error is cleared with null as soon as the table is not empty.
        String message = nothingSelected ? "Select at least one file to remove from the repository." : null;
        setErrorMessage(message);
    }

    @Override
    protected @NotNull Control createContent(@NotNull Composite parent) {
        Composite content = WidgetFactory.createOutlinedComposite(parent);
        this.fileTable = new ChangeListPanel(StatusIconProvider.INSTANCE);
        Control control = this.fileTable.createControl(200, 400, content);
        this.deleteLocalOption = new CheckboxField(RemoveFilesTexts.deleteLocalFilesLabel(), content);
        this.fileTable.updateSelection(this.selection, CommitSelector.ALL);
        // Any untracked file in the result forces the delete option off and disabled; otherwise
        // the last saved choice under git.remove.deleteLocalFile is restored, defaulting to false.
        if (this.selection.hasAnyType(Collections.singleton(FileStatusType.UNTRACKED))) {
            this.deleteLocalOption.setEnabled(false);
            this.deleteLocalOption.setChecked(false);
        } else {
            this.deleteLocalOption.setEnabled(true);
            this.deleteLocalOption.setChecked(this.settings.getBoolean("git.remove.deleteLocalFile", false));
        }

        this.fileTable.setListener(this);
        // Validates once after the listener is set, so a table that starts empty shows its error
        // right away.
        this.validateSelection(this.fileTable);
        this.deleteLocalOption.applyStyle(layout);
        // The grid gets a growing column, a scaled row, a fixed column and a fixed row before the
        // table and the checkbox are placed.
        GridLayoutHelper h = GridLayoutHelper.createGrid(content);
        h.addColumnGrow();
        h.addRowScaled();
        h.addColumnFixed();
        h.addRowFixed();
        h.place(control, 0, 0);
        h.placeEntry(this.deleteLocalOption, 2, 0);
        return content;
    }

    @Override
    protected void onAffirmation() {
        this.selectedFiles = this.fileTable.getCheckedChangesets();
        this.deleteLocalFile = this.deleteLocalOption.isChecked();
        super.onAffirmation();
    }

    @Override
    protected void dispose(int returnCode) {
        // Saves the checkbox state whatever the return code, so a later page restores it in
        // createContent.
        this.settings.setBoolean("git.remove.deleteLocalFile", this.deleteLocalOption.isChecked());
        super.dispose(returnCode);
    }

    public ChangesetCollection getSelectedFiles() {
        return this.selectedFiles;
    }

    public boolean isDeleteLocalFile() {
        return this.deleteLocalFile;
    }

    @Override
    public void notifyChanged(Object source) {
        this.validateSelection((ChangeListPanel) source);
    }
}
