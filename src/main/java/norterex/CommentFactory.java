/*
 * parseComment calls this once per comment or reply, and the returned object becomes the parent
 * passed for that comment's replies.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface CommentFactory
{
	HasTargetRef createComment(@NotNull RepositoryId2 project, long id, long version, @NotNull TextSource2 revision, @NotNull Date updatedDate, @NotNull String author, @NotNull String text, @Nullable HasTargetRef parent);
}
