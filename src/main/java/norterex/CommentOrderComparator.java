/*
 * Orders SortedCommentItem values by line index, then breaks ties by date through
 * Comparisons.compareNullable.
 */
package norterex;

import java.util.Comparator;

class CommentOrderComparator implements Comparator {
    /**
     * This is the only instance, because the constructor is private.
     */
    public static final CommentOrderComparator INSTANCE = new CommentOrderComparator();

    private CommentOrderComparator() {
    }

    public int compareComments(SortedCommentItem item0, SortedCommentItem item1) {
        int result = Comparisons.compareInts(item0.getLineIndex(), item1.getLineIndex());
        if (result != 0) {
            return result;
        }

        return Comparisons.compareNullable(item0.getDate(), item1.getDate());
    }

    @Override
    public int compare(Object item0, Object item1) {
        // Any argument that is not a SortedCommentItem makes the cast throw ClassCastException.
        return this.compareComments((SortedCommentItem) item0, (SortedCommentItem) item1);
    }

}
