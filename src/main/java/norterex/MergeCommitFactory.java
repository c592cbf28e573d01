/*
 * Builds a merge by writing new commits and handing them to a merge strategy. The master commit is
 * copied with the given parents and an empty message. Each source commit is copied with its
 * matching parent as its only parent. All written ids go to strategy.merge in that order, and then
 * the commit HEAD points to is read back. parents and sources must be the same length, since entry
 * i of one is paired with entry i of the other.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;

public class MergeCommitFactory
{
   @SneakyThrows
   public static CommitHash createMergeCommit(GitSvnRepository repository, RevCommit masterCommit, List parents, List sources, Merger2 strategy)
   {
      Diagnostics.assertEquals(parents.size(), sources.size());

      int parentCount = parents.size();
      ObjectId[] parentIds = new ObjectId[parentCount];
      List mergeCommitIds = new ArrayList();

      for(int i = 0; i < parentCount; ++i)
      {
         CommitHash parent = (CommitHash) parents.get(i);
         parentIds[i] = parent.getObjectId();
      }

      CommitBuilder commitBuilder = GitUtils.commitToBuilder(masterCommit);
      commitBuilder.setParentIds(parentIds);
      commitBuilder.setMessage("");
      CommitHash rewrittenId = repository.writeCommit(commitBuilder);
      mergeCommitIds.add(rewrittenId);

      for(int i = 0; i < parentCount; ++i)
      {
         RevCommit source = repository.getCommit((CommitHash) sources.get(i));
         CommitBuilder sourceBuilder = GitUtils.commitToBuilder(source);
         // The copy keeps the source's content but replaces all of its parents with the single
         // parent at the same index.
         sourceBuilder.setParentId(parentIds[i]);
         rewrittenId = repository.writeCommit(sourceBuilder);
         mergeCommitIds.add(rewrittenId);
      }

      if(mergeCommitIds.size() == 0)
         throw new GitException("Empty commits list");

      strategy.merge(repository, mergeCommitIds);
      rewrittenId = repository.findRefCommit(GitRef.HEAD);

      if(rewrittenId == null)
         throw new GitException("Cannot resolve merge: cannot resolve HEAD commit");

      // Returns the id of the HEAD commit's tree, not the id of the commit itself.
      return CommitHash.fromNullableId(repository.getCommit(rewrittenId).getTree().getId());
   }
}
