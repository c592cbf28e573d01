package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a map that lists for each revision marker all other revision markers
 * on other branches that depend on the target revision directly.
 */
public class RevisionLinks
{
   /**
    * Mapping of revisions to other markers that depend on the target directly.
    */
   private final Map links;

   /**
    * Builds the link map.
    */
   @NotNull
   public static RevisionLinks build(@NotNull RevisionSet revisions, @NotNull BranchCommitMap commits, @NotNull DependencyGraph graph)
   {
      // Every revision gets an entry, even one with no links, so linksOf only falls back to the
      // empty set for revisions that were never in the pool.
      Map links = new HashMap();
      for (RefWithSkip revision : (Collection<RefWithSkip>)revisions.all())
         links.put(revision, linksFor(revision, revisions, commits, graph));
      return new RevisionLinks(links);
   }

   private RevisionLinks(@NotNull Map links)
   {
      this.links = links;
   }

   /**
    * Constructs the linked revision set for a particular revision.
    */
   @NotNull
   private static Set linksFor(@NotNull RefWithSkip revision, @NotNull RevisionSet revisions, @NotNull BranchCommitMap commits, @NotNull DependencyGraph graph)
   {
      // A set, so several dependencies that resolve to the same revision marker on another branch
      // are counted once.
      Set matches = new HashSet();
      for (Iterator it = graph.getDependencies(revision).iterator(); it.hasNext();)
      {
         CommitNode commit = (CommitNode)it.next();
         // Dependencies found on no other branch yield null and are dropped.
         RefWithSkip match = findLinked(commit, revision, revisions, commits);
         if (match != null)
         {
            matches.add(match);
         }
      }
      return matches;
   }

   /**
    * Finds the revision on another branch that corresponds to the given
    * commit.
    */
   @Nullable
   private static RefWithSkip findLinked(@NotNull CommitNode commit, @NotNull RefWithSkip revision, @NotNull RevisionSet revisions, @NotNull BranchCommitMap commits)
   {
      // The revision's own branch is excluded, so a link never points back to the same branch.
      Set branches = otherBranches(revision.getRef(), commits);
      return findInSet(commit, branches, revisions, commits);
   }

   /**
    * Searches for the commit in all branches in the provided set.
    */
   @Nullable
   private static RefWithSkip findInSet(@NotNull CommitNode commit, @NotNull Set branches, @NotNull RevisionSet revisions, @NotNull BranchCommitMap commits)
   {
      // Returns the first branch that contains the commit; with a hash set the order is
      // unspecified, so a commit shared by several branches links to an arbitrary one of them.
      for (Iterator it = branches.iterator(); it.hasNext();)
      {
         GitRef branch = (GitRef)it.next();
         RefWithSkip match = findOnBranch(commit, branch, revisions, commits);
         if (match != null)
            return match;
      }
      return null;
   }

   /**
    * Checks for the commit on a particular branch.
    */
   @Nullable
   private static RefWithSkip findOnBranch(@NotNull CommitNode commit, @NotNull GitRef branch, @NotNull RevisionSet revisions, @NotNull BranchCommitMap commits)
   {
      List nodes = commits.commits(branch);
      for (int i = 0; i < nodes.size(); i++)
      {
         CommitNode node = (CommitNode)nodes.get(i);
         // The position in the list is shifted by the branch offset to get back to the absolute
         // index that revision skips are counted in. With offset 3 and a match at i = 2, the
         // lookup uses index 5.
         if (node.equals(commit))
         {
            return revisions.findLatest(branch, commits.getOffset(branch) + i);
         }
      }
      return null;
   }

   /**
    * Builds the set of all known branches that don't match the given one.
    */
   @NotNull
   private static Set otherBranches(@NotNull GitRef branch, @NotNull BranchCommitMap commits)
   {
      // A copy is taken because branches() returns the live key set of the map, and removing from
      // it would drop the branch from the commit map itself.
      Set others = new HashSet();
      others.addAll(commits.branches());
      others.remove(branch);
      return others;
   }

   /**
    * Returns a collection of all revisions that depend on the given one
    * directly.
    */
   @NotNull
   public Collection linksOf(@NotNull RefWithSkip revision)
   {
      // A revision that was not present at build time has no entry and gets the empty set.
      Set links_ = (Set)links.get(revision);
      if (links_ == null)
         return Collections.EMPTY_SET;
      // The stored set stays writable internally, but callers only get a read-only view.
      return Collections.unmodifiableCollection(links_);
   }
}
