/*
 * UI action that opens one comment for editing through the controller. Its static show adds one
 * such item per comment to a menu through an EditCommentHandler.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({
    "CastToConcreteClass",
    "InstanceofConcreteClass"
})
final class EditCommentCommand extends UiAction {
    private final LogEntry2 comment;
    private final CommentController controller;

    public static void show(@Nullable Point location, @NotNull RepositoryNode node,
                            @NotNull MenuBuilder menu, @NotNull CommentController controller,
                            @NotNull DateFormatSource session) {
        CommitMenuBuilder.addCommentMenuItems(location, node, menu, new EditCommentHandler(controller), true, session);
    }

    public EditCommentCommand(@NotNull LogEntry2 comment, @NotNull CommentController controller) {
        this.comment = comment;
        this.controller = controller;
        // Default name, replaced by the menu title when EditCommentHandler builds the item.
        this.setName(DialogStrings.appendEllipsis("Edit"));
    }

    @Override
    protected void executeAction() {
        // The boolean that edit returns is ignored.
        controller.edit(comment);
    }
}
