/*
 * Deletes review comments behind a confirmation dialog: executeAction drops approved entries and
 * asks the user, and on confirmation DeleteCommentsTask queues a DeleteCommentsOperation for the
 * rest.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class DeleteCommentsAction extends UiAction {
  private final List comments;
  final GitRepoSnapshot owner;
  final ViewActionContext context;

  public DeleteCommentsAction(@NotNull List comments, @NotNull GitRepoSnapshot owner, @NotNull ViewActionContext context) {
    Assertions.check(comments.size() > 0);
    this.comments = comments;
    this.owner = owner;
    this.context = context;
    setName(DialogStrings.appendEllipsis("Delete"));
  }

  @Override
  protected void executeAction() {
    // Works on a copy so that filtering leaves the caller's list untouched; entries whose
    // isApproved() is true are not offered for deletion.
    List list = new ArrayList(comments);
    for (Iterator i = list.iterator(); i.hasNext();) {
      PullRequestEntry comment = (PullRequestEntry)i.next();
      if (comment.isApproved()) {
        i.remove();
      }
    }

    DialogParent parent = context.getDialogParent();
    // If every entry was approved, nothing is left to delete and only an error is shown.
    if (list.isEmpty()) {
      Dialogs.showErrorAsync("Delete Comment", "Comments are deleted already.", "There are no more comments which can be deleted.", false, parent);
      return;
    }

    String message;
    // A single entry names its author's email; e.g. three entries give "Do you really want to
    // delete 3 comments?".
    if (list.size() == 1) {
      message = "Do you really want to delete comment from '" + ((PullRequestEntry)list.get(0)).getRepositoryRef().getEmail() + "'?";
    } else {
      message = "Do you really want to delete " + list.size() + " comments?";
    }

    CheckboxDialog dlg = new CheckboxDialog(
        "Delete Comment", message, "Comments can't be restored after deletion.", "Delete Comment", true, null, parent);
    dlg.show(new DeleteCommentsTask(this, parent, list));
  }
}
