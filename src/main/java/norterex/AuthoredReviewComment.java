/*
 * A review comment that also records who wrote it. The constructor hands every other value to
 * ReviewComment2 and keeps the author's activity info in a final field, which getActivityInfo
 * returns as stored.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AuthoredReviewComment extends ReviewComment2 {

	public AuthoredReviewComment(@NotNull final BitbucketRepositoryId bbRepoId,
								 final long requestId,
								 @NotNull final TextSource2 commitId,
								 @NotNull final Date date,
								 @NotNull final String bodyHtml,
								 @NotNull final String body,
								 final BitbucketActivityInfo author,
								 @Nullable final ReviewComment2 parent) {

		super(bbRepoId, requestId, commitId, date, bodyHtml, body, parent);
		this.author = author;
	}

	/**
	 * Returns the activity info of this record
	 *
	 * @return The non-<code>null</code> activity info
	 */
	@NotNull
	public final BitbucketActivityInfo getActivityInfo() {
		return this.author;
	}

	private final BitbucketActivityInfo author;
}
