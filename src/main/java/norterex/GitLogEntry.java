package norterex;

import java.util.List;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An entry of a file's log: a commit with its trees, parents, author, committer and message.
 */
public class GitLogEntry {
  @NotNull private final TextSource2 commit;
  @NotNull private final TextSource2 tree;
  @NotNull private final List parents;
  @NotNull private final List originalParents;
  @NotNull private final PersonIdent author;
  @NotNull private final PersonIdent committer;
  @Nullable private final String subject;
  private final int commitTime;
  @Nullable private final String body;
  @NotNull private final UnixPath file;

  /**
   * @param parents         the parent commits, in order, each listed once
   * @param originalParents the same parents in a list of their own
   * @param subject         the message, as split by the repository's message resolver
   * @param commitTime      the commit time in seconds since the epoch
   * @param body            the rest of the message the resolver split off; null if none
   * @param file            the path the log was read for
   */
  public GitLogEntry(@NotNull TextSource2 commit, @NotNull TextSource2 tree, @NotNull List parents,
                   @NotNull List originalParents, @NotNull PersonIdent author, @NotNull PersonIdent committer,
                   @Nullable String subject, int commitTime, @Nullable String body, @NotNull UnixPath file) {
    this.commit = commit;
    this.tree = tree;
    this.parents = parents;
    this.originalParents = originalParents;
    this.author = author;
    this.committer = committer;
    this.subject = subject;
    this.commitTime = commitTime;
    this.body = body;
    this.file = file;
  }

  @NotNull
  public TextSource2 getCommit() {
    return commit;
  }

  @NotNull
  public PersonIdent getAuthor() {
    return author;
  }

  /**
   * The parent commits, in order; empty for a root commit.
   */
  @NotNull
  public List getParents() {
    return parents;
  }
}
