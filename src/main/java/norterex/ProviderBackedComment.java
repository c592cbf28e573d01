package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A comment loaded from a hosting provider (GitHub, GitLab, Bitbucket), shown below a line of a
 * file in a commit; replies are attached as children.
 */
public class ProviderBackedComment extends AbstractComment implements CommitFileReference {

    public ProviderBackedComment(@NotNull PullRequestRecord record, @NotNull String author, @NotNull LinkResolver linkResolver) {
        super(record, author, linkResolver);
    }

    /**
     * The line the comment is shown at, from its owner's line reference; comments without a known
     * line go to the first line.
     */
    @Override
    public int getLineIndex() {
        PullRequestRecord owner = getOwner();
        return owner instanceof VersionRefProvider ? ((VersionRefProvider) owner).getVersionRef().getIndex() : 0;
    }

    /**
     * The record carries no file path: callers file these comments under their path in the
     * comment index, so, as for ReviewComment3, there is none to give here.
     */
    @Override
    @Nullable
    public UnixPath getRepo() {
        return null;
    }

    @Override
    public boolean isActive() {
        return !isHard();
    }

    /**
     * Comments that mention the current user are highlighted.
     */
    public boolean isHighlighted() {
        return isSoft();
    }

    /**
     * The author and the first line of the comment text.
     */
    @NotNull
    public String getToolTip() {
        String text = getTitle();
        int lineEnd = text.indexOf('\n');
        return getAuthorName() + ": " + (lineEnd >= 0 ? text.substring(0, lineEnd) : text);
    }
}
