/*
 * Sorts branch names by handing each title to NaturalKeyComparator as the key;
 * CreateWorktreeDialog sorts its branch list with it.
 */
package norterex;

class WorktreeBranchComparator extends NaturalKeyComparator {
    final CreateWorktreeDialog dialog;
    WorktreeBranchComparator(CreateWorktreeDialog createWorktreeDialog) {
        super();

        dialog = createWorktreeDialog;
    }

    protected String getBranchName(BranchName item) {
        return item.getTitle();
    }

    @Override
    protected String keyOf(Object obj) {
        return this.getBranchName((BranchName)obj);
    }
}
