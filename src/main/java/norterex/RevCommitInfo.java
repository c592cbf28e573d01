/*
 * Captures a commit's message parts, author, committer, search text and parent ids from a JGit
 * RevCommit once, in the constructor; the getters only return these final fields.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RevCommitInfo implements CommitInfo2  
  {
  private final String subject;
  private final String body;
  private final PersonInfo author;
  private final PersonInfo committer;
  private final List parents;
  private final String searchText;

  public RevCommitInfo(@NotNull RevCommit record, @Nullable StashEntry2 stashEntry, @Nullable TextResolver resolver)
  {
    //noinspection ConstantConditions
    if (record == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // The full message is split into a subject part and a body part, using the optional resolver.
    BlockSplit parsedMessage = ObjectResolver.splitMessage(record.getFullMessage(), resolver);
    // For a stash whose commit has two or more parents, the subject is the stash entry's message;
    // a stash entry on a single-parent commit keeps the parsed subject.
    this.subject = stashEntry != null && record.getParentCount() >= 2 ? stashEntry.getMessage() : (String) parsedMessage.getFirst();
    // The search text comes from the chosen subject, not the body, so a stash is found by its
    // stash message.
    this.searchText = LogRow.truncate(subject);
    this.body = (String) parsedMessage.getSecond();
    this.author = PersonInfo.fromNullableIdent( record.getAuthorIdent());
    this.committer = PersonInfo.fromNullableIdent( record.getCommitterIdent());
    this.parents = new ArrayList();
    // Parents are taken in the order TopoCommits.getUniqueParents yields them, each wrapped as an
    // object id.
    for (RevCommit parent : TopoCommits.getUniqueParents(record))
    {
      parents.add(ObjectIds.wrapAnyId(parent));
    }
  }

  @Override
  @Nullable
  public String getBody()
  {
     return body;
  }

  @Override
  public String getSubject()
  {
     return subject;
  }

  @Override
  public PersonInfo getAuthor()
  {
     return author;
  }

  @Override
  public PersonInfo getCommitter()
  {
     return committer;
  }

  @Override
  public String getSearchText()
  {
     return searchText;
  }

  @Override
  @NotNull
  public List getParents()
  {
     List result = this.parents;
     if (result == null)
     {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
     }
     return result;
  }

}
