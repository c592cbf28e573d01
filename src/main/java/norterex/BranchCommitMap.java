package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Mapping of branches to their lists of commits.
 */
public class BranchCommitMap
{
   /**
    * The underlying map.
    */
   private final Map commitsByBranch = new HashMap();

   /**
    * The offsets for all branches.
    */
   private final Map offsets = new HashMap();

   /**
    * Returns a set of all branches in the map.
    */
   @NotNull
   public Set branches()
   {
      // This is the live key set, not a copy, so callers must not modify it.
      return commitsByBranch.keySet();
   }

   /**
    * Returns the commit list for a given branch.
    */
   @NotNull
   public List commits(@NotNull GitRef branch)
   {
      List commits = findCommits(branch);
      // A branch that was never added reads as having no commits rather than null.
      if (commits == null)
         commits = Collections.EMPTY_LIST;
      return Collections.unmodifiableList(commits);
   }

   /**
    * Returns the commit list for a given branch, or null if there is none.
    */
   @Nullable
   public List findCommits(@NotNull GitRef branch)
   {
      return (List)commitsByBranch.get(branch);
   }

   /**
    * Adds another mapping of branch to commit list.
    */
   public void put(@NotNull GitRef branch, @NotNull List commits, int offset)
   {
      commitsByBranch.put(branch, commits);
      // The offset is the number of commits left out at the head of the branch, so index 0 of the
      // list is commit number offset in absolute terms.
      offsets.put(branch, offset);
   }

   public int getOffset(@NotNull GitRef branch)
   {
      Integer offset = (Integer)offsets.get(branch);
      // Unknown branches count as unskipped.
      return offset == null ? 0 : offset.intValue();
   }
}
