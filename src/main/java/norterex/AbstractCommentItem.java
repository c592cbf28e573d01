/*
 * Base for review-comment rows in a log view: wraps one ReviewComment and exposes its author,
 * date, text and source through LogEntry2, with the three flags given at construction mapped onto
 * the interface's boolean getters. The header line (matches) and the short subject line (writeTo)
 * both end with a gray status bracket built by writeRevisionStatus, which turns the raw comment's
 * parent and flag sets into store lists through collectStores. The body is rendered as Markdown
 * with the link resolver given at construction. The parent link is the only mutable state, and
 * only code in this package can set it.
 */
package norterex;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("deprecation")
abstract class AbstractCommentItem implements LogEntry2 {

    private final ReviewComment review;
    private final List items;
    private final boolean draft;
    private final boolean editable;
    private final boolean last;
    private final PullRequestLinkResolver options;
    private SortedCommentItem parent;

    public AbstractCommentItem(
        @NotNull ReviewComment review,
        @NotNull List items,
        boolean draft,
        boolean editable,
        boolean last,
        @NotNull PullRequestLinkResolver options) {

        this.review = review;
        this.items = items;
        this.draft = draft;
        this.editable = editable;
        this.last = last;
        this.options = options;
    }

//    region LogEntry2 members

    @Override
    public final boolean isEnabled() {
        // The editable flag is what the interface reports as enabled; SortedCommentItem.isActive
        // reads it through here.
        return editable;
    }

    @Override
    public final boolean isKeepIndex() {
        // isKeepIndex reports the draft flag given at construction.
        return draft;
    }

    @NotNull
    @Override
    public final String getAuthorName() {
        return review.getAuthor().getName();
    }

    @NotNull
    @Override
    public final List getItems() {
        // Callers get a read-only view over the constructor's list, so they cannot add or remove
        // items through it.
        return Collections.unmodifiableList(items);
    }

    @NotNull
    @Override
    public final String getTitle() {
        return review.getText();
    }

    @NotNull
    @Override
    public final TextSource2 getSettings() {
        return review.getSource();
    }

    @NotNull
    @Override
    public final Date getDate() {
        return review.getAuthor().getWhen();
    }

    /**
     * "deleted" when the comment is deleted in some store, "new" when it is not yet present in
     * some store, else "": the status that writeRevisionStatus prints in full.
     */
    @NotNull
    @Override
    public final String getState() {
        // The deleted check comes first, so a comment whose raw form has both a flag set and a
        // parent set reports "deleted".
        if (isHard()) {
            return "deleted";
        }
        return isSoft() ? "new" : "";
    }

    @Override
    public final String toString() {
        return review.toString();
    }

    @Override
    public final boolean isSoft() {
        // Soft means the raw comment's parent set is non-null, even if it is empty; the same set
        // feeds the "not yet present in" part of the status.
        return getReview().getRawComment().getParents() != null;
    }

    @Override
    public final boolean isHard() {
        // Hard means the raw comment's flag set is non-null; that set feeds the "deleted in" part
        // of the status.
        return getReview().getRawComment().getFlags() != null;
    }

    @Nullable
    @Override
    public final UnixPath getRepo() {
        return getReview().getRawComment().getRef();
    }

    @Override
    public final boolean matches(@NotNull TextAttributes text, @NotNull DateFormat fmt) {
        // Writes author, then " commented on ", then the date formatted by the caller's
        // DateFormat, then the status bracket.
        text.setText(getAuthorName());
        text.setLinkData(" commented on ");
        text.setText(fmt.format(getDate()));

        writeRevisionStatus(text);
        // The result is always true, whatever the comment holds.
        return true;
    }

    @Override
    public final void apply(@NotNull TextAttributes text) {
        MarkdownConverter.render(review.getText(), text, options);
    }


    @Override
    public final void writeTo(@NotNull TextAttributes text) {
        // The subject is the comment text shortened by CommentUtils.truncateSubject, followed by
        // the same status bracket as the header.
        text.setLinkData(CommentUtils.truncateSubject(review.getText()));
        writeRevisionStatus(text);
    }

    //    endregion

    @NotNull
    public final ReviewComment getReview() {
        return review;
    }

    @Override
    public final boolean isMerge() {
        return last;
    }

    @Nullable
    public final SortedCommentItem getParent() {
        return parent;
    }

    /**
     * Package-private, and any earlier parent is simply replaced.
     */
    final void setParent(SortedCommentItem parent) {
        this.parent = parent;
    }

    private void writeRevisionStatus(TextAttributes text) {
        // Each side is null when the raw comment's set is null, and it is empty when none of the
        // set's entries is a StoredHashSource.
        Set newRemotes = collectStores(this.review.getRawComment().getParents());
        Set deletedRemotes = collectStores(this.review.getRawComment().getFlags());
        // The bracket is written when at least one side is non-null; a non-null but empty set
        // still opens it.
        if (newRemotes != null || deletedRemotes != null) {
            // Gray applies to everything up to the closing ")", where the foreground is cleared
            // again.
            text.setForeground(new ColorSpec(RgbColor.GRAY));
            text.setLinkData(" (");
            if (newRemotes != null) {
                text.setTooltip("not yet present in ");

                // Stores are listed in the order DescriptionComparator.BY_NAME gives, each one
                // quoted, with ", " written only between entries.
                for (Iterator iterator = CollectionUtils.sortedCopy(newRemotes, DescriptionComparator.BY_NAME).iterator(); iterator.hasNext(); ) {
                    NamedItem provider = (NamedItem) iterator.next();
                    text.setTooltip("'" + provider.getDescription() + "'");
                    if (iterator.hasNext()) {
                        text.setLinkData(", ");
                    }
                }

                // The "; " separator appears only when both groups are present: stores described A
                // and B as new and C as deleted give " (not yet present in 'A', 'B'; deleted in
                // 'C')".
                if (deletedRemotes != null) {
                    text.setLinkData("; ");
                }
            }

            if (deletedRemotes != null) {
                text.setTooltip("deleted in ");

                for (Iterator iterator = CollectionUtils.sortedCopy(deletedRemotes, DescriptionComparator.BY_NAME).iterator(); iterator.hasNext(); ) {
                    NamedItem provider = (NamedItem) iterator.next();
                    text.setTooltip("'" + provider.getDescription() + "'");
                    if (iterator.hasNext()) {
                        text.setLinkData(", ");
                    }
                }
            }

            text.setLinkData(")");
            // Clears the foreground that was set when the bracket opened.
            text.setForeground(null);
        }

    }

    @Nullable
    private static Set collectStores(@Nullable Set items) {
        // Passing null through lets the caller tell "no set at all" apart from "a set with no
        // stores".
        if (items == null) {
            return null;
        }

        Set stores = new HashSet();
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            HashSource item = (HashSource) iterator.next();
            // Entries that are not StoredHashSource are skipped, and a store that appears more
            // than once is kept once because the result is a HashSet.
            if (item instanceof StoredHashSource) {
                stores.add(((StoredHashSource) item).getStore());
            }
        }

        return stores;
    }
}
