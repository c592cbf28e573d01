package norterex;

import java.util.List;

/**
 * Action offered when a bisect session can mark the given revision as good. The constructor adds
 * the instance to the supplied list, so that list must be mutable.
 */
final class MarkGoodAction extends NodeActionBase {
    final List actionList;
    final TextSource2 revision;

    MarkGoodAction(RepositoryNode node, ViewActionContext context, List actions, TextSource2 revision) {
        super(node, context);
        actionList = actions;
        this.revision = revision;
        setName("Mark as Good");
        actionList.add(this);
    }

    @Override
    protected boolean isAvailable(BisectState state) {
        return state.canMarkGood(revision);
    }

    @Override
    protected void execute(GitRepoSnapshot repository, ViewActionContext context) {
        BisectHelper.markGood(revision, repository, context);
    }
}
