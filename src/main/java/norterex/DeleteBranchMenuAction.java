/*
 * Menu action that deletes one ref and picks the route by its kind. A remote-tracking ref is
 * deleted directly when the repository has an origin. Otherwise a git-svn ref is refused with an
 * error, and any other ref goes to a remote-delete confirmation. Local branches use the owner's
 * confirmation dialog, and tags use the tag-delete confirmation.
 */
package norterex;

import java.util.Collections;
import java.util.List;

class DeleteBranchMenuAction extends UiAction {

  final BranchName branch;

  final GitRepoSnapshot scope;

  final TextSource2 ref;

  final DeleteBranchMenuContext owner;

  DeleteBranchMenuAction(DeleteBranchMenuContext owner, String heading, BranchName ref, GitRepoSnapshot repo,
      TextSource2 src) {
    super(heading);

    this.owner = owner;
    this.branch = ref;
    this.scope = repo;
    this.ref = src;
  }

  @Override
  protected void executeAction() {
    // Remote branches are split by whether the repository is linked to SVN; other branches by
    // their kind.
    if (branch.isRemoteTracking(true)) {
      // With an origin present, deleteBranches runs without the git-svn check or the remote-delete
      // confirmation.
      if (scope.hasOrigin()) {
        DeleteBranchAction.deleteBranches(Collections.singletonList(branch), scope,
            owner.host);
      } else {
        if (branch.isGitSvn()) {
          // For git-svn branches only an error dialog is shown asynchronously, and nothing is
          // deleted.
          final String warning = "The " + branch.getTitle() + "-branch can't be deleted.";
          Dialogs.showErrorAsync(DialogStrings.getDeleteLabel(), warning,
              "The git-svn branch represents a certain subtree of your SVN repository.",
              false, owner.host.getDialogParent());
        } else {
          // The ref to delete is rebuilt by pairing the commit source with the branch, and its
          // getRef result is the single list item.
          final List<BranchName> list = Collections
              .singletonList(DeleteBranchMenuContext.createDeleteCommand(ref, branch).getRef());
          DeleteBranchAction.confirmRemoteDelete(list, scope,
              owner.host.getTaskQueue(), owner.host.getDialogParent());
        }
      }
    } else {
      if (branch.isBranch()) {
        // Passing true selects the local-branch warning text in confirmDelete.
        owner.confirmDelete(branch, true, scope);
      } else {
        // A ref that is neither remote-tracking nor a branch must be a tag; the assertion enforces
        // this before the tag deletion runs.
        Assertions.check(branch.isTag());
        DeleteBranchAction.confirmTagDelete(Collections.singletonList(branch), scope,
            owner.context, owner.host);
      }
    }
  }

}
