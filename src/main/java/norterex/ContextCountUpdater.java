/*
 * On each action-context change, pushes item counts to the repository model: the directory count
 * only while the directories view has focus, the file count only while the files view has focus,
 * and 0 otherwise.
 */
package norterex;

class ContextCountUpdater implements ActionContextListener {
    final MercurialRepositoryView owner;

    final FocusTracker source;

    ContextCountUpdater(MercurialRepositoryView owner, FocusTracker source) {
        this.owner = owner;
        this.source = source;
    }

    @Override
    public void contextChanged() {
        String focusedId = source.getFocusedId();
        // Example: with focus on files and a list model of 7 entries, this passes 0 and 7.
        owner.repositoryModel.updateCounts("directories".equals(focusedId) ? owner.changeController.getDirectoryModel().size() : 0, "files".equals(focusedId) ? owner.changeController.getListModel().size() : 0);
    }
}
