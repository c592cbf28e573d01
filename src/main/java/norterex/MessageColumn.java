/*
 * Message column of the rewrite dialog. The plain label is the group's display name. The rich
 * rendering splits that same name into text and link pieces with a splitter obtained from the
 * cache for the dialog's templateSource. A MessageCallback feeds the pieces into the cell's
 * attributes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MessageColumn extends LabelColumn {
	private final UrlSplitterCache linkResolver = new UrlSplitterCache();
	final RewriteHistoryDialog dialog;

    MessageColumn(RewriteHistoryDialog dialog, String name) {
        super(name);
        this.dialog = dialog;
    }

    @Nullable
    protected String getText(@NotNull CommitGroup todo) {
        return todo.getDisplayName();
    }

    protected void fillEditor(@NotNull CommitGroup todo, @NotNull TextAttributes attributes) {
		// templateSource may be null, and it is passed to splitterFor as it is.
		linkResolver.splitterFor(dialog.templateSource)
                .splitUrls(todo.getDisplayName(), new MessageCallback(this, attributes));
    }

    @Override
    protected void addText(@NotNull Object element, @NotNull TextAttributes attributes) {
        fillEditor((CommitGroup) element, attributes);
    }

    @Override
    @Nullable
    protected String computeLabel(@NotNull Object element) {
        return getText((CommitGroup) element);
    }
}
