/*
 * Callback that builds a Comment from a note's project, thread and request ids, the merge request
 * it belongs to, its time, author and body.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

interface MergeRequestCommentFactory
{
   Comment processComment(@NotNull GitLabRepositoryId project, long threadId, long requestId,
                          @NotNull GitCommit parent, @NotNull Date timestamp, @NotNull String author,
                          @NotNull String body);
}
