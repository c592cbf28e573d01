package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

/**
 * Walks the history of all branches to build their commit lists.
 */
public class DefaultCommitMapFactory implements CommitMapFactory
{
   private final GitSvnRepository repository;
   private final CommitNodeFactory lookup;

   public DefaultCommitMapFactory(GitSvnRepository repository)
   {
      this.repository = repository;
      this.lookup = new CommitNodeFactory(repository);
   }

   @Override
   @NotNull
   public BranchCommitMap create(@NotNull Collection branches, @NotNull Map skips)
   {
      BranchCommitMap result = new BranchCommitMap();
      for (Iterator it = branches.iterator(); it.hasNext();)
      {
         GitRef branch = (GitRef)it.next();
         // Branches with no skip entry are walked from their head.
         Integer skip = (Integer)skips.get(branch);
         int skip_ = skip == null ? 0 : skip.intValue();
         // The same skip value is stored as the offset, so that list indexes can later be mapped
         // back to absolute positions.
         result.put(branch, walkBranch(branch, skip_), skip_);
      }
      return result;
   }

   /**
    * Walks the first-parent history of a branch from its head until a branch
    * tip is reached, leaving out the first {@code skip} commits.
    */
   @NotNull
   @SneakyThrows
   private List walkBranch(@NotNull GitRef branch, int skip)
   {
      List result = new ArrayList();
      CommitNode node = lookup.getForRef(branch);
      // A ref that does not resolve to a commit gives an empty list and no error, even when a skip
      // was requested.
      if (node == null)
         return Collections.EMPTY_LIST;
      int skip_ = skip;
      // The walk stops before the first commit that is the tip of any branch, and that tip is not
      // included. A head that is itself a tip therefore gives an empty list.
      while (node != null && !isBranchTip(node))
      {
         if (skip_ != 0)
            skip_--;
         else
            result.add(node);
         // Only the first parent is followed, so commits that arrive through merges are never
         // listed.
         node = node.getParent(0);
      }
      // A skip larger than the number of walked commits is an error, so stored offsets never point
      // past the start of the list.
      if (skip_ > 0)
         throw new GitException("Can't skip " + skip + " commits for branch " + branch);
      return result;
   }

   /**
    * Checks if a commit is the tip of one of the branches.
    */
   private boolean isBranchTip(CommitNode node)
   {
      // The tip map is fetched again for every commit visited.
      return repository.getRemoteTracker().findTree(node.getId()) != null;
   }
}
