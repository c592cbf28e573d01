/*
 * Immutable record of one commit's origin: the change list, the author, an optional committer and
 * message, and a CommitMeta stamp built from the branch url, revision and summary. Text output
 * goes through a TextResolver that receives both the message and the stamp. Only the dirty flag
 * can change after construction.
 */
package norterex;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChangeSource {

  private final ChangeList commitRef;
  private final PersonIdent author;
  private final String committer;
  private final String message;

  private final CommitMeta stamp;
  /**
   * Marks an entry with a copy source that cannot be resolved; the glued fetch treats such an entry
   * as unresolved. False until setDirty is called. The constructor does not set it.
   */
  private boolean dirty;

  public ChangeSource(long revision, @NotNull ChangeList commitRef, @NotNull PersonIdent author, @Nullable String committer, @Nullable String message, @NotNull SvnUrl branchRef, @NotNull String summary) {
    this.commitRef = commitRef;
    // A null message becomes an empty string, so getMessage never returns null.
    this.message = nullToEmpty(message);
    this.stamp = new CommitMeta(branchRef, revision, summary);
    this.author = author;
    this.committer = committer;
  }

  public long getTimeMillis() {
    return stamp.getRevision();
  }

  @NotNull
  public ChangeList getCommitRef() {
    return commitRef;
  }

  @NotNull
  public PersonIdent getAuthor() {
    return author;
  }

  @Nullable
  public String getCommitter() {
    return committer;
  }

  @NotNull
  public String getMessage() {
    return message;
  }

  @NotNull
  public SvnUrl getBranchRef() {
    return stamp.getUrl();
  }

  @NotNull
  public String getSummary() {
    return stamp.getPath();
  }

  @NotNull
  public String formatWith(@NotNull TextResolver resolver) {
    return resolver.translate(message, stamp);
  }

  /**
   * The printed text depends on whatever TextResolver.DEFAULT does with the message and stamp.
   */
  @Override
  public String toString() {
    return formatWith(TextResolver.DEFAULT);
  }

  public boolean isDirty() {
    return dirty;
  }

  public void setDirty(boolean dirty) {
    this.dirty = dirty;
  }

  private String nullToEmpty(String message) {return message == null ? "" : message;}

}
