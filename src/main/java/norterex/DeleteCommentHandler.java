/*
 * Delete variant of a comment menu context. Labels come from the controller's titleOf. Each item
 * is a DeleteCommentsCommand for that single comment, renamed to the given title, and it takes the
 * session's date options when the item is created.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({
    "InstanceVariableMayNotBeInitialized",
    "HardCodedStringLiteral",
    "AnonymousInnerClassMayBeStatic"
})
final class DeleteCommentHandler implements CommentMenuContext {

    final CommentController controller;
    final DateFormatSource session;
    final DialogParent hostWindow;

    DeleteCommentHandler(CommentController controller, DateFormatSource session, DialogParent hostWindow) {
        this.controller = controller;
        this.session = session;
        this.hostWindow = hostWindow;
    }

    @Override
    @Nullable
    public String getItemLabel( @NotNull LogEntry2 comment) {
        return controller.titleOf(comment);
    }

    @Override
    @Nullable
    public UiAction createItem( @NotNull String title, @NotNull LogEntry2 comment,
                                @NotNull ItemDetails details, @NotNull RepositoryNode node) {
        // The one-element list is immutable; confirmDelete copies it before filtering, so that is
        // fine.
        DeleteCommentsCommand command = new DeleteCommentsCommand(Collections.singletonList(comment), controller,
            session.getOptions(), hostWindow);
        command.setName(title);
        return command;
    }

    @Override
    public ActionId getContext() {
        return ActionId.of("delete");
    }

    @Override
    public String getCaption() {
        return "Delete";
    }

    @Override
    public String translate(String caption) {
        // A caption "note" gives "Delete note" passed through appendEllipsis.
        return DialogStrings.appendEllipsis("Delete " + caption);
    }
}
