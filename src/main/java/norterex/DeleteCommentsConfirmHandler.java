/*
 * Confirmation callback that passes its stored list to the owning command's controller for
 * deletion once the user confirms.
 */
package norterex;

import java.util.List;

class DeleteCommentsConfirmHandler extends ConfirmedAction {
    final List comments;
    final DeleteCommentsCommand owner;

    DeleteCommentsConfirmHandler(DeleteCommentsCommand _owner, List comments) {
        this.owner = _owner;
        this.comments = comments;
    }

    @Override
    protected void onConfirmed() {
        owner.controller.deleteComments(comments);
    }
}
