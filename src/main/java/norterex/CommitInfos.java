/*
 * Converts a JGit RevCommit into a GitCommitInfo. It wraps the commit, tree and parent ids and
 * reads the message, author and committer. Over-long messages are cut to a size set by a system
 * property.
 */
package norterex;

import java.nio.charset.IllegalCharsetNameException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;

public class CommitInfos {
  public static final Logger2 log = LoggerFactory.getLogger("deepgit.repository");
  /**
   * The limit is read once from the log.maxCommitMessageLength property, bounded to zero through
   * Integer.MAX_VALUE, with a default of 65536 characters.
   */
  private static final int maxCommitMessageLength = SystemProps.getIntProperty("log.maxCommitMessageLength", 0, Integer.MAX_VALUE,
    64 * 1024);
  private static final String truncatedNote = "...<truncated>";


  @NotNull
  public static GitCommitInfo toCommitInfo(@NotNull RevCommit commit) {
    String message;

    TextSource2 commitId = ObjectIds.wrapId(commit);
    TextSource2 treeId = ObjectIds.wrapAnyId(commit.getTree());

    RevCommit[] rawParents = TopoCommits.getUniqueParents(commit);
    List<TextSource2> parents;
    // A commit without parents, such as a root commit, gets an empty list.
    if (rawParents == null || rawParents.length == 0) {
      parents = Collections.emptyList();
    } else {
      parents = new ArrayList<TextSource2>(rawParents.length);
      for (RevCommit startCommit : rawParents) {
        parents.add(ObjectIds.wrapId(startCommit));
      }
    }

    try {
      message = commit.getFullMessage();
    } catch (IllegalCharsetNameException e) {
      log.error(e.getMessage(), e);
      return new GitCommitInfo(commitId, treeId, PersonInfo.UNKNOWN, PersonInfo.UNKNOWN, 0, "Invalid commit: " + e.getMessage(), "", parents); //NON-NLS
    }

    PersonIdent ident = commit.getCommitterIdent();
    PersonIdent auth = commit.getAuthorIdent();

    BlockSplit<String, String> fixedMessage = truncateMessage(message);

    return new GitCommitInfo(commitId, treeId, PersonInfo.fromNullableIdent(auth), PersonInfo.fromNullableIdent(ident), commit.getCommitTime(), fixedMessage.getFirst(), "", parents);
  }

  public static BlockSplit<String, String> truncateMessage(@NotNull String message) {
    String truncatedMessage = message;
    // Example: with the default limit, a 70000-character message keeps its first 65522 characters
    // plus the 14-character note, totalling exactly 65536.
    if (truncatedMessage.length() > maxCommitMessageLength) {
      truncatedMessage = truncatedMessage.substring(0, maxCommitMessageLength - truncatedNote.length())
                         + truncatedNote;
    }
    return new BlockSplit<String, String>(truncatedMessage, null);
  }
}
