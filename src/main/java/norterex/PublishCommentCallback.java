/*
 * Confirmation callback that asks the owner handler to delete the single comment held by its
 * PublishCommentTask.
 */
package norterex;

import java.util.Collections;

class PublishCommentCallback extends ConfirmedAction {
    final PublishCommentTask task;

    PublishCommentCallback(PublishCommentTask task) {
        this.task = task;
    }

    @Override
    protected void onConfirmed() {
        this.task.owner.performDelete(Collections.singletonList(this.task.comment));
    }
}
