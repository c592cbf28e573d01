/*
 * A dialog that lists local changes in a ChangeListPanel for the user to choose which to discard.
 * It shows an error while nothing is checked. On confirmation it stores the checked changesets for
 * `getSelectedFiles`, which returns null before that.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class DiscardDialog extends OptionDialog implements DateChangeListener
{
    private final EntryList  controller;
    private final ChangeListPanel selection;
    private ChangesetCollection selectedFiles;

    public DiscardDialog(EntryList controller, WindowStateProvider settings, @NotNull DialogParent parent)
    {
        super(2160, "Discard local changes", "Select the files for which changes should be discarded.", MercurialSupport.discard(), parent);

        this.controller = controller;

        this.selection = new ChangeListPanel(EntryIconProvider.INSTANCE);
        this.selection.setListener(this);
        setTitle(DiscardStrings.getName());
        affirmativeAction().setName(DiscardStrings.getButtonText());

        // Stores window settings under the "hg.discard" key.
        setSettings("hg.discard", 500, settings);
    }

    public void onSelectionChanged(ChangeListPanel component)
    {
        String msg = null;
        boolean empty = component.isEmpty();
        if (empty)
        {
            msg = "Select at least one file to revert.";
        }
        // A null message clears the error once a file is checked again.
        setErrorMessage(msg);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    protected Control createContent(@NotNull Composite parent)
    {
        Control result = this.selection.createControl(200, 400, parent);
        this.selection.updateSelection(controller, CommitSelector.ALL);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onAffirmation()
    {
        // Captured before the base handling so the selection is available once the dialog closes.
        this.selectedFiles = this.selection.getCheckedChangesets();
        super.onAffirmation();
    }

    /**
     * @return the selectedFiles
     */
    public ChangesetCollection getSelectedFiles()
    {
        return this.selectedFiles;
    }

    @Override
    public void notifyChanged(Object source)
    {
        // The panel registers this dialog as its listener, so the source is cast back to that
        // panel.
        onSelectionChanged((ChangeListPanel) source);
    }
}
