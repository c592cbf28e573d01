/*
 * Holds the confirmed list of comments and, when the confirmation dialog is accepted, queues a
 * DeleteCommentsOperation under the "Delete Comment" output source.
 */
package norterex;

import java.util.List;

class DeleteCommentsTask extends ConfirmOrDeclineAction {
  final DialogParent context;
  final List comments;
  final DeleteCommentsAction action;

  DeleteCommentsTask(DeleteCommentsAction action, DialogParent context, List comments) {
    this.action = action;
    this.context = context;
    this.comments = comments;
  }

  @Override
  protected void onConfirmed() {
    action.context.getTaskQueue().execute(new DeleteCommentsOperation(this, action.owner, context), new BaseOutputSource("Delete Comment"));
  }
}
