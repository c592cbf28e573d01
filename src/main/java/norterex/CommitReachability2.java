/*
 * Answers reachability questions over the commit graph: whether target commits can be reached by
 * walking parents from start commits, and which commits belong to only one side. Callers fill
 * three id sets (from, to and hidden) through addFrom, addTo and addHidden, then call
 * reachesTarget, runReachability or collectCommits. The static helpers build an instance, resolve
 * names through the repository handle and then do exactly that. Every walk goes through
 * walkFiltered, which first makes sure the seed commits are present in the GraphWalker, loading
 * them through the GitRepository2 when one was given, and throws OperationCancelledException if
 * the CancelToken fired.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitReachability2 {
    /**
     * Start commits of every walk; addFrom skips ids that are already present.
     */
    private final Set fromSet;
    private final Set toSet;
    /**
     * Extra ids that runReachability treats as targets and that collectCommits flags separately,
     * which keeps their ancestors out of fromCommits.
     */
    private final Set hiddenSet;
    /**
     * Source that ensureRefsLoaded uses to load missing seed commits; it is null for instances
     * from createForStore, and then that loading is skipped.
     */
    private final GitRepository2 refStore;
    /**
     * Walker that visits commits with their parents during every walk.
     */
    private final GraphWalker objectStore;

    /**
     * Seeds the from set with the commit of every ref that BranchRefs2 lists for the repository.
     */
    public static void addAllRefs(CommitReachability2 reach, GitRepositoryHandle repo) {
        BranchRefs2 refs = new BranchRefs2(repo);
        for (CommitRefProvider n : (List<CommitRefProvider>) refs.listAllRefs()) {
            reach.addFrom(n.getCommitId());
        }
    }

    /**
     * Returns true when walking parents from the commit named by from arrives at the commit named
     * by to, following every parent; equal commits also give true, because the start commit is
     * itself reachable and a target.
     */
    public static boolean isAncestor(@NotNull Pathed from, @NotNull Pathed to, @NotNull GitRepositoryHandle repo, @NotNull CancelToken cancel) {
        if (from == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (to == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (repo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (cancel == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else {
            CommitReachability2 reach = create(repo);
            reach.addFrom(repo.resolve(from));
            reach.addTo(repo.resolve(to));
            return reach.reachesTarget(cancel);
        }
    }

    /**
     * Wraps both ids as LabeledValue and defers to isAncestor.
     */
    public static boolean isAncestorById(@NotNull TextSource2 from, @NotNull TextSource2 to, @NotNull GitRepositoryHandle repo, @NotNull CancelToken cancel) {
        if (from == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (to == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (repo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (cancel == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else {
            LabeledValue fromValue = new LabeledValue(from);
            LabeledValue toValue = new LabeledValue(to);
            return isAncestor(fromValue, toValue, repo, cancel);
        }
    }

    /**
     * Same as isAncestor, but only the first parent of each commit is followed, so a target
     * reachable only through a second parent gives false.
     */
    public static boolean isStrictAncestor(@NotNull Pathed from, @NotNull Pathed to, @NotNull GitRepositoryHandle repo, @NotNull CancelToken cancel) {
        if (from == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (to == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (repo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (cancel == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else {
            CommitReachability2 reach = create(repo);
            reach.addFrom(repo.resolve(from));
            reach.addTo(repo.resolve(to));
            return reach.runReachability(true, cancel);
        }
    }

    /**
     * Resolves both names to ids and delegates to mergeBaseOf with the handle's underlying JGit
     * Repository.
     */
    @Nullable
    public static TextSource2 findMergeBase(@NotNull Pathed from, @NotNull Pathed to, @NotNull GitRepositoryHandle repo, @NotNull CancelToken cancel) {
        if (from == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (to == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (repo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (cancel == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else {
            TextSource2 fromId = repo.resolve(from);
            TextSource2 toId = repo.resolve(to);
            return mergeBaseOf(fromId, toId, repo.getRepository(), cancel);
        }
    }

    /**
     * Collects the first-parent ancestors of from that are not ancestors of to, then returns the
     * first parent of the last one collected.
     */
    @Nullable
    public static TextSource2 mergeBaseOf(@NotNull TextSource2 from, @NotNull TextSource2 to, @NotNull Repository repository, @NotNull CancelToken cancel) {
        if (from == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (to == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (cancel == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else {
            CommitReachability2 reach = createForRepository(repository);
            reach.addFrom(from);
            reach.addTo(to);
            List commits = new ArrayList();
            // Only the fromCommits slot is filled; the hidden set is empty on this fresh instance,
            // so every commit that is reachable only from from is listed.
            reach.collectCommits(commits, null, null, true, cancel);
            // An empty list means from is itself reachable from to, so from is returned as the
            // base.
            if (commits.isEmpty()) {
                return from;
            } else {
                // Takes the last commit in visiting order; for example, if the walk collects F and
                // then E, the result is E's first parent, or null when E is a root commit.
                TextSource2 last = (TextSource2) commits.get(commits.size() - 1);
                List resolved = ObjectResolver.commitInfo(GitRepositoryHandle.findCommit(repository, ObjectIds.toObjectId(last)), TextResolver.DEFAULT).getParents();
                return resolved.size() >= 1 ? (TextSource2) resolved.get(0) : null;
            }
        }
    }

    /**
     * The walker comes from the handle, and the GitRepository2 lets ensureRefsLoaded load seed
     * commits that the walker lacks.
     */
    public static CommitReachability2 create(@NotNull GitRepositoryHandle repo) {
        if (repo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            return new CommitReachability2(GitRepositoryHandle.createContext(repo), new GitRepository2(repo.getRepository()));
        }
    }

    public static CommitReachability2 createForRepository(@NotNull Repository repository) {
        if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            return new CommitReachability2(GitRepositoryHandle.createContextFor(repository), new GitRepository2(repository));
        }
    }

    /**
     * No GitRepository2 is given, so ensureRefsLoaded does nothing and walks rely on what the
     * walker already holds.
     */
    public static CommitReachability2 createForStore(@NotNull GraphWalker store) {
        if (store == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            return new CommitReachability2(store, null);
        }
    }

    /**
     * All three id sets start empty and change only through the add methods.
     */
    CommitReachability2(@NotNull GraphWalker objectStore, @Nullable GitRepository2 refStore) {
        if (objectStore == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.fromSet = new HashSet();
            this.toSet = new HashSet();
            this.hiddenSet = new HashSet();
            this.objectStore = objectStore;
            this.refStore = refStore;
        }
    }

    public void addFrom(@NotNull TextSource2 id) {
        if (id == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (!this.fromSet.contains(id)) {
            this.fromSet.add(id);
        }
    }

    public void addTo(@NotNull TextSource2 id) {
        if (id == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (!this.toSet.contains(id)) {
            this.toSet.add(id);
        }
    }

    public void addHidden(@NotNull TextSource2 id) {
        if (id == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (!this.hiddenSet.contains(id)) {
            this.hiddenSet.add(id);
        }
    }

    /**
     * Follows every parent of each commit.
     */
    public boolean reachesTarget(@NotNull CancelToken cancel) {
        if (cancel == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            return this.runReachability(false, cancel);
        }
    }

    /**
     * Walks from the from set and keeps its own set of ids proven reachable, so commits the walker
     * visits on other lines never make their parents count as reachable.
     */
    public boolean runReachability(boolean firstParentOnly, @NotNull CancelToken cancel) {
        if (cancel == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            // Hidden ids count as targets here exactly like to ids.
            Set targets = CollectionUtils.union(new Collection[]{this.toSet, this.hiddenSet});
            // A one-element array lets the lambda write the result back.
            boolean[] reached = new boolean[]{false};
            HashSet reachable = new HashSet(this.fromSet);
            this.walkFiltered(this.fromSet, node -> {
                HashedObjectId id = node.getNode();
                if (reachable.contains(id)) {
                    HashedObjectId[] parents = node.getParents();
                    int count = parents.length;

                    for (int i = 0; i < count; ++i) {
                        HashedObjectId parent = parents[i];
                        reachable.add(parent);
                        // With firstParentOnly, only parents[0] joins the reachable set.
                        if (firstParentOnly) {
                            break;
                        }
                    }
                }

                // The flag describes only the commit just visited. Returning false stops the walk
                // once a target is reached or no targets remain; for example, with to={A},
                // visiting A after it entered reachable sets the flag to true and ends the walk.
                reached[0] = reachable.contains(id) && targets.contains(id);
                targets.remove(id);
                return !reached[0] && targets.size() > 0;
            }, cancel);
            // False when the walk ran out of commits or targets without reaching one; cancellation
            // throws in walkFiltered instead.
            return reached[0];
        }
    }

    /**
     * Same as collectCommits, but every parent is followed.
     */
    public int collectCommitsAll(@Nullable List fromCommits, @Nullable List toCommits, @Nullable List allFromCommits, @NotNull CancelToken cancel) {
        if (cancel == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else {
            return this.collectCommits(fromCommits, toCommits, allFromCommits, false, cancel);
        }
    }

    /**
     * Splits the visited commits into from-only and to-only lists by passing three flags from
     * children to parents, and returns how many commits the walk visited. A null list is simply
     * not filled.
     */
    public int collectCommits(@Nullable List fromCommits, @Nullable List toCommits, @Nullable List allFromCommits, boolean firstParentOnly, @NotNull CancelToken cancel) {
        if (cancel == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        } else {
            // Commits not yet known to be common to both sides. The walk continues while any
            // remain, so it stops once every open line of history reaches commits that carry both
            // flags.
            HashSet pending = new HashSet(CollectionUtils.union(new Collection[]{this.toSet, this.fromSet}));
            List visited = new ArrayList();
            HashMap flagsById = new HashMap();
            // Hidden commits seed the walk too, so their flag spreads to all of their ancestors.
            this.walkFiltered(CollectionUtils.union(new Collection[]{this.toSet, this.hiddenSet, this.fromSet}), (NodeProcessor) node -> {
                if (cancel == null) {
                    throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
                } else {
                    HashedObjectId id = node.getNode();
                    // A commit's flags are those inherited from children visited earlier, plus its
                    // own membership in each set.
                    ReachFlags flags = getFlags(id, flagsById);
                    pending.remove(id);
                    flags.inFirst |= this.fromSet.contains(id);
                    flags.inSecond |= this.toSet.contains(id);
                    flags.inThird |= this.hiddenSet.contains(id);
                    visited.add(id);
                    HashedObjectId[] parents = node.getParents();
                    int count = parents.length;

                    for (int i = 0; i < count; ++i) {
                        HashedObjectId parent = parents[i];
                        // Parents inherit every flag of the child; for example, a commit that is a
                        // parent of both a from commit and a to commit ends up with both flags.
                        ReachFlags parentFlags = getFlags(parent, flagsById);
                        parentFlags.inFirst |= flags.inFirst;
                        parentFlags.inSecond |= flags.inSecond;
                        parentFlags.inThird |= flags.inThird;
                        // A parent that lacks either side's flag still has to be visited; parents
                        // carrying both flags do not keep the walk going.
                        if (!parentFlags.inSecond || !parentFlags.inFirst) {
                            pending.add(parent);
                        }

                        if (firstParentOnly) {
                            break;
                        }
                    }

                    // The walk ends when pending is empty or the token is cancelled.
                    return pending.size() > 0 && !cancel.isCancelled();
                }
            }, cancel);

            // Commits carrying both flags are common and are skipped. From-only commits go to
            // allFromCommits, and also to fromCommits unless a hidden commit reaches them; to-only
            // commits go to toCommits. Commits reached only from hidden ids go nowhere.
            for (TextSource2 commit : (List<TextSource2>) visited) {
                ReachFlags flags = getFlags(commit, flagsById);
                if (flags.inSecond && flags.inFirst) {
                    continue;
                } else if (flags.inFirst) {
                    if (!flags.inThird && fromCommits != null) {
                        fromCommits.add(commit);
                    }

                    if (allFromCommits != null) {
                        allFromCommits.add(commit);
                    }
                } else if (flags.inSecond && toCommits != null) {
                    toCommits.add(commit);
                }
            }

            // The count includes common and hidden-only commits, not just the ones added to the
            // lists.
            return visited.size();
        }
    }

    /**
     * Walks from ids and calls processor on each commit until it returns false or the token
     * reports cancellation. Any throwable, checked or not, reaches the caller unchanged through
     * rethrow.
     */
    private void walkFiltered(Set ids, NodeProcessor processor, CancelToken cancel) {
        try {
            this.ensureRefsLoaded();
            this.objectStore.visitWithShallow(ids, node -> {
                return processor.process(node) && !cancel.isCancelled();
            });
            // Checked after the walk, so a cancelled walk ends in an exception instead of a
            // partial result.
            if (cancel.isCancelled()) {
                throw new OperationCancelledException();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Looks up every seed id in the walker's NodeCache2. If any is missing, the walker loads the
     * whole seed set from refStore with no progress reporting.
     */
    private void ensureRefsLoaded() {
        if (this.refStore != null) {
            Set ids = CollectionUtils.union(new Collection[]{this.toSet, this.hiddenSet, this.fromSet});
            // A one-element array lets the query lambda clear the flag when a lookup returns null.
            boolean[] allPresent = new boolean[]{true};
            this.objectStore.runQuery((NodeCache2 store) -> {
                for (TextSource2 id : (Set<TextSource2>) ids) {
                    allPresent[0] &= store.find(ObjectIds.castToObjectId(id)) != null;
                }
            });
            if (allPresent[0]) {
                return;
            }

            this.objectStore.visitCollection(ids, () -> {
                return this.refStore;
            }, ProgressListener5.DUMMY);
        }

    }

    /**
     * Creates and stores an all-false ReachFlags the first time an id is seen, so changes made
     * through the returned object are seen by later lookups of the same id.
     */
    @NotNull
    private static ReachFlags getFlags(TextSource2 id, Map flagsById) {
        ReachFlags flags = (ReachFlags) flagsById.get(id);
        if (flags == null) {
            flags = new ReachFlags();
            flagsById.put(id, flags);
        }

        ReachFlags result = flags;
        if (flags == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return result;
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
