/*
 * Read-only view of a commit's subject, body, author, committer, search text and parents; every
 * getter except getParents may return null.
 */
package norterex;

import java.util.List;

import org.eclipse.jgit.annotations.Nullable;
import org.jetbrains.annotations.NotNull;

interface CommitInfo2
  {
  
  @Nullable
  public String getBody();
  
  @Nullable
  public String getSubject();
  
  @Nullable
  public PersonInfo getAuthor();

  @Nullable
  public PersonInfo getCommitter();

  @Nullable
  public String getSearchText();

  @NotNull
  public List getParents();

}
