/*
 * Reply variant of a comment menu context. Labels come from the controller's titleOf. An item is a
 * ReplyCommentCommand renamed to the given title, built only for comments the controller says can
 * be replied to.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({
    "InstanceVariableMayNotBeInitialized",
    "HardCodedStringLiteral",
    "AnonymousInnerClassMayBeStatic"
})
final class ReplyCommentHandler implements CommentMenuContext {
    final CommentController controller;

    ReplyCommentHandler(CommentController controller) {
        this.controller = controller;
    }

    @Override
    @Nullable
    public String getItemLabel( @NotNull LogEntry2 comment) {
        return controller.titleOf(comment);
    }

    @Override
    @Nullable
    public UiAction createItem( @NotNull String title, @NotNull LogEntry2 comment, @NotNull ItemDetails details, @NotNull RepositoryNode node) {
        // For a comment that canReply rejects, null is returned instead of an action.
        if (!controller.canReply(comment)) {
            return null;
        }

        ReplyCommentCommand command = new ReplyCommentCommand(comment, controller);
        command.setName(title);
        return command;
    }

    @Override
    public ActionId getContext() {
        return ActionId.of("Reply");
    }

    @Override
    public String getCaption() {
        return "Reply";
    }

    @Override
    public String translate( String caption) {
        // A caption "note" gives "Reply note" passed through appendEllipsis.
        return DialogStrings.appendEllipsis("Reply " + caption);
    }
}
