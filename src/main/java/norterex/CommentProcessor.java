/*
 * A callback that turns the parsed fields of one comment, including its author, timestamp, plain
 * and markup bodies and an optional related comment, into a ReviewComment2.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface CommentProcessor {

   ReviewComment2 processComment(@NotNull final BitbucketRepositoryId repoId,
								 final long id,
								 @NotNull final BitbucketActivityInfo author,
								 @NotNull final Date timestamp,
								 @NotNull final String body,
								 @NotNull final String bodyMarkup,
								 @Nullable final ReviewComment2 approval);
}
