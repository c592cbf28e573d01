package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a record registered under a pull request.
 */
public abstract class ReviewComment2 extends PullRequestRecord {

	/**
	 * The pull request key is built from the repository and request id, and parentRecord is null
	 * for top-level comments.
	 */
	protected ReviewComment2(@NotNull final BitbucketRepositoryId locator, final long requestId, @NotNull final TextSource2 commitHash, @NotNull final Date timestamp, @NotNull final String text, @NotNull final String textMarkup, @Nullable final ReviewComment2 parentRecord) {

		super(new CommitKey(locator, requestId), commitHash, timestamp, text, textMarkup);
		this.parent = parentRecord;
	}

	/**
	 * Returns the parent of this record or <code>null</code> if it has none
	 *
	 * @return A review comment or <code>null</code>
	 */
	@Nullable
	public final ReviewComment2 getParent() {
		// Null marks a top-level comment.
		return this.parent;
	}

	private final ReviewComment2 parent;
}
