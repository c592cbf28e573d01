/*
 * Menu action that edits the author of one selected commit. canEdit and editAuthor both use
 * getSelectedCommit, so the action is enabled exactly when editAuthor would find a commit.
 * editAuthor opens an EditAuthorDialog prefilled from the commit and hands it an AmendAuthorTask.
 * The task reads back this object's package-visible fields to build and queue the operation.
 */
package norterex;

public class EditAuthorAction {
final ViewActionContext repository;
/**
 * Passed by AmendAuthorTask as the callback argument of AmendAuthorOperation.
 */
final CommandCallback3 settings;
    private final WindowStateProvider uiContext;
/**
 * Passed by AmendAuthorTask as the settings-provider argument of AmendAuthorOperation.
 */
final StashSettingsProvider commitSource;
final DialogParent dialogParent;

    public EditAuthorAction(@org.jetbrains.annotations.NotNull final ViewActionContext repository, @org.jetbrains.annotations.NotNull final CommandCallback3 settings,
                            @org.jetbrains.annotations.NotNull final WindowStateProvider uiContext, @org.jetbrains.annotations.NotNull final StashSettingsProvider commitSource,
                            @org.jetbrains.annotations.NotNull final DialogParent resources) {
        if (repository == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (settings == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (uiContext == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if (commitSource == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        if (resources == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        this.repository = repository;
        this.settings = settings;
        this.uiContext = uiContext;
        this.commitSource = commitSource;
        this.dialogParent = resources;
    }

    /**
     * Fills in the id, the name with an ellipsis and the tooltip, and returns null, so no
     * accelerator is supplied.
     */
    @org.jetbrains.annotations.Nullable
    public Accelerator getMenuItem(final UiAction action) {
        action.setActionId(ActionIds.editCommitAuthor);
        action.setName(DialogStrings.appendEllipsis("Edit Author"));
        action.setToolTip("Edit the author of the selected outgoing commit.");
        return null;
    }

    /**
     * True only when the selection yields a single commit, which is cast to EditableCommit.
     */
    public boolean canEdit(@org.jetbrains.annotations.NotNull final CommitSelection3 selection) {
        if (selection == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        return getSelectedCommit(selection) != null;
    }

    public void editAuthor(@org.jetbrains.annotations.NotNull final CommitSelection3 selection) {
        if (selection == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        final EditableCommit commit = getSelectedCommit(selection);
        // If there is no single commit, nothing is shown.
        if (commit == null) return;
        // The dialog is prefilled with the commit's author, name and e-mail.
        final PersonInfo author = commit instanceof EditableCommitRow ? ((EditableCommitRow) commit).getHandle() : ((CommitEntry) commit).getAuthor();
        // A null author gives the dialog a null pair, so createContent leaves the editor fields
        // unset.
        final EditAuthorDialog dialog = new EditAuthorDialog(author != null ? new BlockSplit(author.getName(), author.getEmail()) : null, this.dialogParent, this.uiContext);
        // The task runs only if the dialog is confirmed, and it reads the edited pair from this
        // same dialog.
        dialog.show(new AmendAuthorTask(this, dialog, commit));
    }

    /**
     * Returns null for a null selection. Otherwise it casts getSingleCommit to EditableCommit, so
     * canEdit and editAuthor share the same rule.
     */
    @org.jetbrains.annotations.Nullable
    private static EditableCommit getSelectedCommit(@org.jetbrains.annotations.Nullable final CommitSelection3 selection) {
        if (selection == null) return null;
        return (EditableCommit)selection.getSingleCommit();
    }

}
