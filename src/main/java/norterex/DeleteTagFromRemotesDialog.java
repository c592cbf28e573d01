/*
 * Confirmation dialog for deleting tags that, when the repository has remotes, adds a checkbox to
 * also delete them from those remotes. On closing with button id 2 it submits a DeleteTagTask
 * carrying the checkbox state under the title "Delete Tag". The checkbox exists only when remotes
 * is non-empty, so the focus and dispose steps treat a null checkbox as absent and unchecked.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

final class DeleteTagFromRemotesDialog extends CheckboxDialog {
    private CheckboxField deleteRemoteCheckbox;

    final Set remotes;
    final RepositoryRoot repository;
    final List tagNames;
    final ViewActionContext taskRunner;

    DeleteTagFromRemotesDialog(String caption, String message, String checkboxText, String name, boolean checkboxChecked, String checkboxTooltip, DialogParent defaultButtonTip, Set remotes, RepositoryRoot parent, List tagName, ViewActionContext image) {
        super(caption, message, checkboxText, name, checkboxChecked, checkboxTooltip, defaultButtonTip);

        this.remotes = remotes;
        this.repository = parent;
        this.tagNames = tagName;
        this.taskRunner = image;
    }

    @Override
    protected Control createContent(Composite parent, int messageStyle, MnemonicAssigner defaultProvider) {
        // With no remotes the base content is returned unchanged and no checkbox is built, leaving
        // deleteRemoteCheckbox null.
        if (remotes.isEmpty()) return super.createContent(parent, messageStyle, defaultProvider);

        Composite content = WidgetFactory.createOutlinedComposite(parent);
        Control message = super.createContent(content, messageStyle, defaultProvider);

        String text;
        // One remote is named in the label, e.g. a set holding only origin gives "Delete from
        // remote 'origin'"; two or more get the generic label.
        if (remotes.size() == 1) text = "Delete from remote '" + remotes.iterator().next() + "'";
        else text = "Delete from all remotes";

        deleteRemoteCheckbox = new CheckboxField(text, content);
        deleteRemoteCheckbox.applyStyle(defaultProvider);

        GridLayoutHelper g = GridLayoutHelper.createGrid(content);
        g.addColumnGrow();
        g.addRowFixed();
        g.place(message, 0, 0);
        g.addColumnFixed();
        g.placeEntry(deleteRemoteCheckbox, g.addRowScaled(), 0);
        return content;
    }

    @Override
    protected void focusFirstControl() {
        // Falls back to the base focus handling when no checkbox was created.
        if (deleteRemoteCheckbox != null) deleteRemoteCheckbox.focus();
        else super.focusFirstControl();
    }

    @Override
    protected void dispose(int buttonId) {
        // A missing checkbox counts as unchecked, so only local deletion is requested.
        boolean deleteRemote = deleteRemoteCheckbox != null && deleteRemoteCheckbox.isChecked();
        super.dispose(buttonId);
        if (buttonId != 2) return;

        DeleteBranchAction.submitOperation(new DeleteTagTask(repository, tagNames, deleteRemote), "Delete Tag", taskRunner);
    }
}
