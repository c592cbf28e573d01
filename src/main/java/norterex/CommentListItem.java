/*
 * A plain list row for a review comment: all of its behaviour comes from AbstractCommentItem, and
 * implementing ListedItem lets it be used wherever list items are expected.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class CommentListItem extends AbstractCommentItem implements ListedItem {

    public CommentListItem(@NotNull ReviewComment review,
                           @NotNull List items,
                           boolean draft,
                           boolean editable,
                           boolean last,
                           PullRequestLinkResolver linkResolver) {

        super(review, items, draft, editable, last, linkResolver);
    }
}
