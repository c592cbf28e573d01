/*
 * A menu action that, when run, asks the owner handler to open the add-comment dialog for the
 * stored review source, target path, parent id and repository snapshot.
 */
package norterex;

@SuppressWarnings("deprecation")
class AddCommentTask extends UiAction {
    final TextSource2 review;
    final UnixPath target;
    final Integer parentId;
    final GitRepoSnapshot source;
    final PullRequestReviewHandler owner;

    AddCommentTask(
        PullRequestReviewHandler owner,
        String name,
        TextSource2 review,
        UnixPath target,
        Integer parentId,
        GitRepoSnapshot source) {
        super(name);
        this.owner = owner;
        this.review = review;
        this.target = target;
        // parentId is passed on unchanged, and SubmitCommentOperation accepts null for it.
        this.parentId = parentId;
        this.source = source;
    }

    @Override
    protected void executeAction() {
        this.owner.openAddDialog(
            this.review,
            this.target,
            this.parentId,
            this.source);
    }
}
