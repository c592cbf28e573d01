/*
 * Comment item tied to a line: it requires the review to have a position, keeps that position as
 * the line index that CommentOrderComparator sorts on, and reports itself active when it is
 * editable.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SortedCommentItem extends AbstractCommentItem implements CommitFileReference {

    private final int position;

    public SortedCommentItem(@NotNull ReviewComment review,
                             @NotNull List items,
                             boolean draft,
                             boolean editable,
                             boolean last,
                             PullRequestLinkResolver linkResolver) {

        super(review, items, draft, editable, last, linkResolver);

        // A review without a position is rejected here, during construction.
        Integer value = Assertions.checkNotNull(review.getPosition());

        // Unboxed once, and getLineIndex returns it unchanged.
        position = value;
    }

    @Override
    public boolean isActive() {
        return isEnabled();
    }

    @Override
    public int getLineIndex() {
        return position;
    }

}
