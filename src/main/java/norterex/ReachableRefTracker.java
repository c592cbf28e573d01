/*
 * Keeps refs pointing at live commits when a selection of commits is removed. Each ref that
 * resolves directly to a commit is moved to the commit the selection model reports as next. An
 * annotated tag is replaced by a new tag object with the same fields, pointing at that commit.
 * onAdded widens the tracked set by following symbolic ref chains. onRemoved acts on the tracked
 * refs, or on every ref except the stash when none were given.
 */
package norterex;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.TagBuilder;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevObject;
import org.eclipse.jgit.revwalk.RevTag;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReachableRefTracker implements ListChangeListener {
  /**
   * Excluded only when trackedRefs is null. An explicit tracked set is used as given.
   */
  private static final Collection<GitRef> IGNORED_REFS = Arrays.asList(GitRef.STASH);
  private final GitSvnRepository repo;
  private final MergeHandler context;
  /**
   * updateRef consults this map before asking the repository to resolve a ref.
   */
  private final Map<GitRef, RefOrCommitId> refCache;
  private Collection<GitRef> trackedRefs;

  public ReachableRefTracker(@NotNull GitSvnRepository repo,
                             @NotNull MergeHandler context,
                             @Nullable Collection<GitRef> trackedRefs)
  {
    this.repo = repo;
    this.context = context;
    // Copied into a new set, so onAdded grows this copy and not the caller's collection. null
    // means every ref is handled.
    this.trackedRefs = trackedRefs == null ? null : new HashSet<GitRef>(trackedRefs);
    refCache = new HashMap<GitRef, RefOrCommitId>();
  }

  @Override
  public void onAdded(@NotNull SelectionModel selectionModel) {
            if (trackedRefs == null)
              return;
            Set<GitRef> reachable = new HashSet<GitRef>();
            for (GitRef ref : repo.listRefs()) {
              RefOrCommitId resolved = repo.findRef(ref);
                boolean tracked = trackedRefs.contains(ref);
              Collection<GitRef> reachableFromRef = new HashSet<GitRef>();
                // The body only acts while the value is symbolic, so a ref that resolves straight
                // to a commit contributes nothing. For example, when HEAD points to a tracked
                // main, the tracked flag turns on and main is collected. Every target in a chain
                // is collected, but the starting ref itself is not.
                do {
                    if (resolved.isRef()) {
                      GitRef target = resolved.getRef();
                        reachableFromRef.add(target);
                        if (!tracked && trackedRefs.contains(target))
                            tracked = true;
                      resolved = repo.findRef(target);
                    }
                } while (resolved.isRef());
              if (tracked)
                  reachable.addAll(reachableFromRef);
            }
            // New refs are added only after the pass, so contains checks during the loop see the
            // set as it was at the start.
            trackedRefs.addAll(reachable);
  }

    @Override
    public void onRemoved(@NotNull SelectionModel selectionModel) {
            for (GitRef ref : collectRefs(repo)) {
                updateRef(selectionModel, ref);
            }
        }

    @Override
    public void onChanged(@NotNull SelectionModel selectionModel) {
    }

  private void updateRef(SelectionModel selectionModel, GitRef ref) {
      RefOrCommitId resolved = refCache.get(ref);
      if (resolved == null)
          resolved = repo.findRef(ref);
        // Symbolic refs are skipped. Their targets are moved directly when they appear in the
        // collection.
        if (!resolved.isCommit())
            return;
      CommitHash commit = resolved.getCommitId();
      RevObject object = loadObject(commit);
      // For a tag, the selection model is asked about the commit the tag points to.
      CommitHash nextCommit = selectionModel.getNext(peelToCommit(object));
      CommitHash newObject = retarget(object, nextCommit);
      // A null result means there is no next commit, so the ref is left unchanged.
      if (newObject != null)
          RefUpdater.applyChangeWithHandler(repo, ref, new RefOrCommitId(newObject), context);
    }

  /**
   * A commit maps to the new commit id. A tag maps to the id of a newly written tag with the same
   * fields, targeting the new commit. A null target gives null, and any other object type fails.
   */
  private CommitHash retarget(@NotNull RevObject object, @Nullable CommitHash newTargetCommit) {
      CommitHash result = null;
      if (newTargetCommit == null)
          result = null;
      else if (object instanceof RevCommit)
          result = newTargetCommit;
        else if (object instanceof RevTag) {
            TagBuilder builder = GitUtils.tagToBuilder((RevTag) object);
            builder.setObjectId(newTargetCommit.getObjectId(), Constants.OBJ_COMMIT);
            result = repo.writeTag(builder);
        }
        else
            Diagnostics.fail("Expected that " + CommitHash.fromId(object) + " is a commit or tag");
        return result;
    }

    @NotNull
    @SneakyThrows
    private CommitHash peelToCommit(@NotNull RevObject commitOrTag) {
        // Peels one level: for a tag, the tagged object's id is taken as the commit.
        if (commitOrTag instanceof RevCommit) {
            final CommitHash result = CommitHash.fromId(commitOrTag);
            return result;
        } else if (commitOrTag instanceof RevTag) {
            final CommitHash result = CommitHash.fromId(((RevTag) commitOrTag).getObject());
            return result;
        } else {
            throw new GitException(commitOrTag.getId().getName() + " is not a commit or a tag");
        }
    }

  @SneakyThrows
  private RevObject loadObject(CommitHash commit) {
        Repository jgitRepo = repo.getRepository();
        // The full body is parsed because tagToBuilder copies the tag's fields. The walk is
        // disposed in finally on every path.
        RevWalk revWalk = new RevWalk(jgitRepo);
        try {
            RevObject obj = revWalk.parseAny(commit.getObjectId());
            revWalk.parseBody(obj);
            return obj;
        } catch (IOException e) {
            throw GitException.wrap(e);
        } finally {
            revWalk.dispose();
        }
    }

    private Collection<GitRef> collectRefs(@NotNull GitSvnRepository repo) {
        Collection<GitRef> refs = new HashSet<GitRef>(repo.listRefs());
        refs.removeAll(IGNORED_REFS);
        return trackedRefs != null ? trackedRefs : refs;
    }
}
