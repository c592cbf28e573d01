/*
 * UI action that deletes a list of comments after confirmation. Running it passes the list to
 * CommentUtils.confirmDelete along with a DeleteCommentsConfirmHandler that holds this command and
 * the same list. That handler calls controller.deleteComments only on confirmation. show adds
 * per-comment delete items to a menu, and hasDeletable tells whether any comment is not hard.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({
    "InstanceVariableMayNotBeInitialized",
    "CastToConcreteClass",
    "InstanceofConcreteClass"
})
final class DeleteCommentsCommand extends UiAction {
    private final List comments;

    // Package-visible so that DeleteCommentsConfirmHandler can reach it through its owner.
    final CommentController controller;
    private final DateFormats2 dateFormat;
    private final DialogParent hostWindow;

    // True at the first entry whose isHard() is false; an empty list or one with only hard entries
    // gives false.
    public static boolean hasDeletable( @NotNull List comments) {
        if (comments.isEmpty()) {
            return false;
        } else {
            Iterator i = comments.iterator();
            while(true) {
                if(!i.hasNext()) { break;}
                LogEntry2 comment = (LogEntry2)i.next();
                if(!comment.isHard()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void show(@Nullable Point location, @NotNull RepositoryNode node, @NotNull MenuBuilder menu, @NotNull
    CommentController controller, @NotNull DateFormatSource session, @NotNull DialogParent hostWindow) {
        // Passes false where the edit and reply menus pass true.
        CommitMenuBuilder.addCommentMenuItems(location, node, menu, new DeleteCommentHandler(controller, session,
            hostWindow), false, session);
    }

    public DeleteCommentsCommand(@NotNull List comments, @NotNull CommentController controller, @NotNull DateFormats2 dateFormat, @NotNull DialogParent hostWindow) {
        this.comments = comments;
        this.controller = controller;
        this.dateFormat = dateFormat;
        this.hostWindow = hostWindow;
        // Default name, replaced by the menu title when DeleteCommentHandler builds the item.
        this.setName(DialogStrings.appendEllipsis("Delete"));
    }

    @Override
    protected void executeAction() {
        deleteComments(comments);
    }

    private void deleteComments(List comments) {
        // The same list goes to both the prompt and the handler, so the handler receives it
        // unfiltered.
        CommentUtils.confirmDelete(comments, dateFormat, new DeleteCommentsConfirmHandler( this,
            comments), hostWindow);
    }
}
