/*
 * Holds branch-and-skip revisions and answers two lookups by scanning every entry. findLatest
 * picks, on one branch, the revision with the largest skip not above an index. nextRevision picks
 * the smallest skip strictly above a given revision's skip. Both return null when no revision on
 * that branch qualifies.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pool of revisions that can be matched against commits.
 */
public class RevisionSet
{
   private final Set revisions;

   public RevisionSet()
   {
      revisions = new HashSet();
   }

   public void add(@NotNull RefWithSkip revision)
   {
      revisions.add(revision);
   }

   @Nullable
   public RefWithSkip findLatest(@NotNull GitRef branch, int index)
   {
      RefWithSkip result = null;
      for (Iterator it = revisions.iterator(); it.hasNext();)
      {
         RefWithSkip revision = (RefWithSkip)it.next();
         if (matches(revision, branch, index))
         {
            // With skips 2, 5 and 7 and index 6, skip 7 fails the match and 5 beats 2, so 5 is
            // returned. On equal skips, the one met first in the set's unordered iteration is
            // kept.
            if (result == null || result.getSkip() < revision.getSkip())
            {
               result = revision;
            }
         }
      }
      return result;
   }

   private boolean matches(@NotNull RefWithSkip revision, @NotNull GitRef branch, int index)
   {
      // The index bound is inclusive, so a skip equal to the index still matches.
      return revision.getRef().equals(branch) && revision.getSkip() <= index;
   }

   /**
    * Returns a collection of all known revisions.
    */
   @NotNull
   public Collection all()
   {
      return Collections.unmodifiableCollection(revisions);
   }

   /**
    * Searches for the next revision after the given one on the same branch.
    */
   @Nullable
   public RefWithSkip nextRevision(@NotNull RefWithSkip revision)
   {
      RefWithSkip result = null;
      GitRef branch = revision.getRef();
      for (Iterator it = revisions.iterator(); it.hasNext();)
      {
         RefWithSkip rev = (RefWithSkip)it.next();
         if (rev.getRef().equals(branch) && rev.getSkip() > revision.getSkip())
         {
            // Given skip 3 and skips 1, 4 and 8 on the branch, 1 is filtered out and 4 beats 8, so
            // 4 is returned.
            if (result == null || result.getSkip() > rev.getSkip())
            {
               result = rev;
            }
         }
      }
      return result;
   }
}
