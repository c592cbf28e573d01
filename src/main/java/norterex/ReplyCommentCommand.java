/*
 * UI action that starts a reply to one comment through the controller. Its static show adds one
 * such item per comment to a menu through a ReplyCommentHandler.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({
    "CastToConcreteClass",
    "InstanceofConcreteClass"
})
final class ReplyCommentCommand extends UiAction {
    private final LogEntry2 comment;
    private final CommentController controller;

    public static void show(@Nullable Point location, @NotNull RepositoryNode node,
                            @NotNull MenuBuilder menu, @NotNull CommentController controller,
                            @NotNull DateFormatSource session) {
        CommitMenuBuilder.addCommentMenuItems(location, node, menu, new ReplyCommentHandler( controller),
            true, session);
    }

    public ReplyCommentCommand(@NotNull LogEntry2 comment, @NotNull CommentController controller) {
        this.comment = comment;
        this.controller = controller;
        // Default name, replaced by the menu title when ReplyCommentHandler builds the item.
        this.setName(DialogStrings.appendEllipsis("Reply"));
    }

    @Override
    protected void executeAction() {
        // The boolean that reply returns is ignored.
        controller.reply(comment);
    }
}
