/*
 * MergeHandler that passes filesystem and path-visibility questions to a RepoPolicy and rewrites
 * history in memory with JGit. rebase walks the commits from HEAD down to the drop commit,
 * rewrites each onto the result commit through rewriteCommit, moves HEAD with RefUpdater and then
 * rebuilds the index through checkoutRef. resetHard, fetchRefs, runGc and requireCleanWorkTree
 * throw UnsupportedOperationException, and merge passes its pairs to Merger2.DEFAULT.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheBuilder;
import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.merge.MergeStrategy;
import org.eclipse.jgit.merge.Merger;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.filter.RevFilter;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DelegatingRepositoryOps implements MergeHandler {

    private final RepoPolicy delegate;

    public DelegatingRepositoryOps(@NotNull RepoPolicy delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isOverrideAllowed(GitSvnRepository repository, String pathString, String foldPathName, boolean ignoreCase) {
        return this.delegate.isOverrideAllowed(repository, pathString, foldPathName, ignoreCase);
    }

    @Override
    public FS getFS() {
        return this.delegate.getFS();
    }

    @Override
    public boolean isTrackable(File path) {
        return this.delegate.isTrackable(path);
    }

    /**
     * Answers with the delegate's trackability check, so visible and trackable mean the same here.
     */
    @Override
    public boolean isVisible(File f) {
        return this.delegate.isTrackable(f);
    }

    @Override
    public void resetHard(GitSvnRepository repository3) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void fetchRefs(GitSvnRepository repository3, GitSvnRepository repository3_1) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void runGc(GitSvnRepository repository, boolean enableFastForward, boolean enableDiff) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void requireCleanWorkTree(GitSvnRepository repository3) {
        throw new UnsupportedOperationException();
    }

    /**
     * Replays the commits reachable from HEAD, excluding the drop commit and its history, on top
     * of resultId, then moves HEAD there and resets the index from it.
     */
    @Override
    public void rebase(GitSvnRepository repository, @Nullable RefOrCommitId drop, CommitHash dropContentHash, CommitHash resultId) throws IOException {
        repository.flushCaches();
        Repository repo = repository.getRepository();
        CommitHash baseCommitId = repository.findRefCommit(GitRef.HEAD);
        ObjectId baseCommitObjectId = CommitHash.toObjectId(baseCommitId);
        RevWalk walk = new RevWalk(repo);

        try {
            RevCommit baseCommit = walk.lookupCommit(baseCommitObjectId);
            RevCommit resultCommit = repository.getCommit(resultId);
            RevTree resultTree = resultCommit.getTree();
            walk.reset();
            walk.markStart(baseCommit);
            boolean usePartialSrc = false;
            Diagnostics.requireNotNull(dropContentHash);
            if (dropContentHash != null) {
                ObjectId treeId;
                RevCommit srcCommit = walk.lookupCommit(CommitHash.toObjectId(dropContentHash));
                // parseCommit returns the same pooled commit, now parsed. As a result the drop
                // commit itself and all its ancestors are marked uninteresting, and its tree
                // becomes readable.
                RevCommit srcParent = walk.parseCommit(srcCommit);
                walk.markUninteresting(srcParent);
                treeId = srcParent.getTree().getId();
                // When the result tree equals the drop commit's tree, commits are re-parented
                // only; otherwise each one is re-merged.
                usePartialSrc = this.differs(resultTree, treeId);
            }

            walk.setRevFilter(RevFilter.ALL);
            List<RevCommit> commits = new ArrayList<>();

            // The walk's default order yields newer commits first, so the list runs from HEAD back
            // toward the drop commit.
            for (RevCommit commit : walk) {
                commits.add(repository.getCommit(CommitHash.fromNullableId(commit.getId())));
            }

            // Re-create the walked commits on top of resultId, oldest first
            ObjectId withDropId = CommitHash.toObjectId(resultId);
            // When nothing was walked, withDropId stays resultId, so HEAD moves straight to the
            // result commit.
            if (commits.size() > 0) {
                RevCommit last = resultCommit;
                // The list is walked backwards. For example, with [C3, C2, C1], C1 is rewritten
                // onto resultCommit, C2 onto the new C1 and C3 onto the new C2, and last ends as
                // the new tip.
                for (int i = commits.size() - 1; i >= 0; --i) {
                    RevCommit next;
                    RevCommit
                            current = commits.get(i);
                    next = this.rewriteCommit(repository, current, last, usePartialSrc);
                    last = next;
                }
                withDropId = last;
            }

            // Once HEAD points at the rewritten tip, checkoutRef rebuilds the index from it so the
            // index matches the new HEAD.
            new RefUpdater(repository, GitRef.HEAD, CommitHash.fromNullableId(withDropId)).finish(ProgressListener2.NONE);

            this.checkoutRef(repository, new RefOrCommitId(GitRef.HEAD), false);

        } finally {
            // Releases the walk's object pool even when a lookup or a rewrite throws.
            walk.dispose();
        }
    }


    @Override
    public void checkoutRef(GitSvnRepository repository, @NotNull RefOrCommitId drop, boolean staged) {
        try {
            if (drop == null) {
                throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
            } else if (drop.isRef()) {
                try {
                    CommitHash hash = repository.findRefObject(drop.getRef());
                    Repository repo = repository.getRepository();
                    DirCache index = new DirCache(repo.getIndexFile(), repo.getFS());
                    // The index is locked before it is built. write fills the lock file and commit
                    // renames it over the index, so readers see either the old index or the new
                    // one.
                    index.lock();
                    DirCacheBuilder builder = index.builder();
                    // The reader is closed once addTree has read the tree, before the index is
                    // written.
                    ObjectReader reader = repo.getObjectDatabase().newReader();
                    builder.addTree((new String()).getBytes(), 0, reader, CommitHash.toObjectId(hash));
                    builder.finish();
                    JGitCloser.closeReader(reader);
                    index.write();
                    index.commit();
                } catch (IOException e) {
                    // IOExceptions become GitException. Anything else, including the argument
                    // check above, leaves unchanged through rethrow.
                    throw GitException.wrap(e);
                }
            } else {
                throw new UnsupportedOperationException();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private boolean differs(ObjectId id1, ObjectId id2) {
        return !id1.equals(id2);
    }

    private RevCommit rewriteCommit(GitSvnRepository repository, RevCommit source, RevCommit other, boolean merge) {
        try {
            // The first parent is replaced by other and any further parents are kept. A root
            // commit gets other as its only parent.
            ObjectId[] parents = source.getParents();
            if (parents.length == 0) {
                parents = new ObjectId[]{other};
            } else {
                parents[0] = other;
            }

            CommitBuilder builder = GitUtils.commitToBuilder(source);
            // With merge set, the tree comes from a two-way in-memory merge of other and source,
            // and a failed merge throws GitException. Otherwise the tree that commitToBuilder put
            // in the builder is kept.
            if (merge) {
                Merger merger = MergeStrategy.SIMPLE_TWO_WAY_IN_CORE.newMerger(repository.getRepository());
                if (!merger.merge(new ObjectId[]{other, source})) {
                    throw new GitException("Couldn't merge commits: " + other + " and " + source);
                }
                builder.setTreeId(merger.getResultTreeId());
            }

            builder.setParentIds(parents);
            // The new commit is written and read back as a RevCommit so the next rewrite can use
            // it as its parent.
            return repository.getCommit(repository.writeCommit(builder));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * performMerge rewrites the commits in memory and moves HEAD only once all are written, so it
     * never leaves a rebase in progress and there is nothing to abort.
     */
    @Override
    public void abortRebase(GitSvnRepository repository) {
    }

    @Override
    public void merge(GitSvnRepository repository, List pairs) throws ProcessFailedException {
        Merger2.DEFAULT.merge(repository, pairs);
    }

    /**
     * Rethrows any Throwable unchanged without declaring it, so checked JGit exceptions can escape
     * the overridden signatures.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
