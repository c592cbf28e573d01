/*
 * A replyable comment tied to a file path, which also exposes the author's VersionRef through
 * VersionRefProvider. The author's display name travels up to Comment, while the VersionRef stays
 * in this class.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileComment
extends ReplyableComment
implements VersionRefProvider
{
   private final VersionRef author;
   private final String path;
   
   public FileComment(@NotNull GitLabRepositoryId mergeRequestId, long threadId, long parentId,
                      String path, @NotNull TextSource2 commitId, @NotNull Date timestamp,
                      @NotNull String authorName, @NotNull VersionRef author,
                      @NotNull String commitMessage, @NotNull GitCommit revision,
                      @Nullable ReplyableComment parent)
   {
      super(mergeRequestId, threadId, parentId, commitId, timestamp, authorName, commitMessage,
            revision, parent);
      // The path carries no annotation and is stored unchecked, so getPath returns null if a
      // caller passed null.
      this.path = path;
      this.author = author;
   }
   
   @Override
   @NotNull
   public VersionRef getVersionRef()
   {
      return this.author;
   }
   
   public String getPath()
   {
      return this.path;
   }
}
