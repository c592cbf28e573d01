/*
 * Turns a RevCommit into a GitLogEntry tied to a file path, loading the commit body through the
 * given RevWalk when it has not been parsed yet. The commit id, tree id and parent ids are wrapped
 * through ObjectIds, with parents first reduced by TopoCommits.getUniqueParents. The full message
 * is split in two by the repository before the entry is built.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

/**
 * A RevCommit that can be turned into a GitLogEntry for a given file path.
 */
class RevCommitEntry extends RevCommit {

  protected RevCommitEntry(AnyObjectId id) {
    super(id);
  }

  @Override
  public String toString() {
    // Prints the hex id, for example GitLogCommit[ followed by 40 hex digits and ].
    return "GitLogCommit[" + name() + "]";
  }

  @SneakyThrows
  public GitLogEntry toCommit(@NotNull UnixPath file,
                            @NotNull RepositoryAccess3 repo,
                            @NotNull RevWalk walk) {
    if (file == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    if (repo == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    if (walk == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));

    final RevCommit self;
    // A commit whose body isn't loaded yet is parsed through the walk first; an IOException is
    // rethrown as NorteRexException.
    if (getRawBuffer() != null) {
      self = this;
    } else {
      try {
        self = walk.parseCommit(this);
      } catch (IOException e) {
        throw new NorteRexException(e);
      }
    }

    final TextSource2 id = ObjectIds.wrapId(self.getId());
    final TextSource2 treeId = ObjectIds.wrapId(self.getTree().getId());
    // getParents builds a new list on each call, so the two parent arguments hold the same ids but
    // are separate lists.
    final List parents = getParents(self);
    List parents2 = getParents(self);
    final PersonIdent author = self.getAuthorIdent();
    final PersonIdent committer = self.getCommitterIdent();
    // resolve splits the message. Its first part is passed before the commit time, which is in
    // seconds since the epoch, and its second part after it.
    BlockSplit msg = repo.resolve(self.getFullMessage());

    return new GitLogEntry(id, treeId, parents2, parents, author, committer,
                         (String)msg.getFirst(), self.getCommitTime(),
                         (String)msg.getSecond(), file);
  }

  private static List getParents(RevCommit self) {
    // A null or empty result gives an immutable empty list; otherwise the ids are kept in the
    // order returned.
    RevCommit[] uniqueParents = TopoCommits.getUniqueParents(self);
    if (uniqueParents == null || uniqueParents.length == 0) {
      return Collections.emptyList();
    }

    List result = new ArrayList();
    for (RevCommit p : uniqueParents) {
      result.add(ObjectIds.wrapId(p));
    }
    return result;
  }
}
