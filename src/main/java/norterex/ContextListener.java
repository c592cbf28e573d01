/*
 * Keeps the commit table view's displayed range in step with its selected row whenever the action
 * context changes.
 */
package norterex;

class ContextListener implements ActionContextListener {
    final CommitTableView presenter;

    ContextListener(CommitTableView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void contextChanged() {
        SelectionContext selection = (SelectionContext) presenter.model.getSelectedRow();
        CommitRange range = (CommitRange) presenter.getFile();
        // Nothing happens when both are null. A change is applied only if one side is null or if
        // the repository path or head revision differ, so rows that differ only in other fields
        // leave the range as it is.
        if (selection != null || range != null) {
            if (selection == null || range == null
                    || !selection.getRevision().equals(range.getRepository())
                    || !selection.getSelectedRevision().equals(range.getHead())) {
                if (selection == null) {
                    presenter.setFile(null, ScrollMode.PRESERVE);
                } else {
                    presenter.setFile(new CommitRange(
                        selection.getRevision(),
                        selection.getSelectedRevision(),
                        selection.getTargetRevision(),
                        selection.getOldRef(),
                        selection.getNewRef(),
                        selection.getEffectiveRevision(),
                        selection.getKind()
                    ), ScrollMode.PRESERVE);
                }
            }
        }
    }
}
