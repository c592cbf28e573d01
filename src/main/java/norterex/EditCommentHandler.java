/*
 * Edit variant of a comment menu context. Item labels come from the controller's titleOf, and each
 * item is an EditCommentCommand for that comment, renamed to the given title. Unlike the reply
 * context, createItem here never returns null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({
    "InstanceVariableMayNotBeInitialized",
    "HardCodedStringLiteral",
    "AnonymousInnerClassMayBeStatic"
})
final class EditCommentHandler implements CommentMenuContext {
    final CommentController controller;

    EditCommentHandler(CommentController controller) {
        this.controller = controller;
    }

    @Override
    @Nullable
    public String getItemLabel( @NotNull LogEntry2 comment) {
        return controller.titleOf(comment);
    }

    @Override
    @Nullable
    public UiAction createItem(@NotNull String title, @NotNull LogEntry2 comment,
                               @NotNull ItemDetails details, @NotNull RepositoryNode node) {
        EditCommentCommand command = new EditCommentCommand(comment, controller);
        command.setName(title);
        return command;
    }

    @Override
    public ActionId getContext() {
        // The id is capitalised "Edit", while the delete context uses lowercase "delete".
        return ActionId.of("Edit");
    }

    @Override
    public String getCaption() {
        return "Edit";
    }

    @Override
    public String translate(String caption) {
        // A caption "note" gives "Edit note" passed through appendEllipsis.
        return DialogStrings.appendEllipsis("Edit " + caption);
    }
}
