package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * This command adds currently selected (single) file or all selected files
 * to the versioning system. The command is enabled if the selected files are untracked or ignored.
 */
public final class HgAddAction extends MercurialActionBase {
    private static final Set excludedKinds = StatusType.setOf(StatusType.UNTRACKED,
            StatusType.IGNORED);
    private static final Set excludedStates = FileStatus.of(FileStatus.TRACKED,
            FileStatus.UNTRACKED);
    final WindowStateProvider toolbar;

    public HgAddAction(@NotNull HgRepositorySelection context,
                       @NotNull WindowStateProvider toolbar,
                       @NotNull MercurialViewContext settings) {
        super(context, settings);
        this.toolbar = toolbar;
        register();
    }

    /**
     * If a node is currently multi selected then add the rest of deeper untracked/ignored resources
     * Otherwise, let's prompt the dialog and let user decide from the choices and patterns
     */

    /**
     * If a node is currently multi selected then add the rest of deeper untracked/ignored resources
     * Otherwise, let's prompt the dialog and let user decide from the choices and patterns
     */
    @Override
    protected void performOn(@NotNull HgRepositorySelection selection) {
        // A flagged selection adds the untracked and ignored entries found under it without
        // asking; otherwise the dialog lets the user choose.
        if (selection.getListModel().isAllFlagged()) {
            // take rest of deeper untracked/ignored resources
            AddResult result = EntryList.fromSource(selection.getListModel(),
                    new SetRefFilter(excludedKinds)).getIndex();
            addResult(result);
        } else {
            LocalChange node = selection.getDirectoryModel().getSingle();
            // Without a single selected change, nothing happens.
            if (node != null) {
                context.getSettings().setRunner(new AddDialogCallback(this,
                        new SetRefFilter(excludedKinds), node.getNode()));
            }
        }
    }

    protected boolean isApplicableTo(@NotNull HgRepositorySelection selection) {
        Selection filter = selection.getListModel();
        // For a flagged selection, only the statuses are checked; the repository state is not
        // consulted.
        if (filter.isAllFlagged())
            // check that the selected resources are untracked or ignored
            return filter.hasAnyStatus(excludedKinds);
        CommitSelection paths = selection.getDirectoryModel();
        LocalChange node = paths.getSingle();
        if (node == null) {
            // only checks on one selected file
            return false;
        }
        HgRepositoryNode type = (HgRepositoryNode) node.getNodeContext().getTarget();
        // Only a repository in VALID status qualifies; a null or invalid repository node disables
        // the action.
        if (type != null && type.getStatus() == RepositoryStatus.VALID) {
            return paths.isSubsetOf(excludedStates);
        }
        return false;
    }

    private void addResult(AddResult result) {
        // The add runs through the settings model under the add command's output name.
        context.getSettings().execute(new AddFilesOperation(result.getPaths()),
                new BaseOutputSource(HgAddStrings.getName()));
    }

    // Lets the add dialog callback start the add operation.
    static void runAddOperation(HgAddAction action, AddResult result) {
        // Package-level bridge that lets the dialog callback reach the private addResult.
        action.addResult(result);
    }
}
