/*
 * Walks history backwards from start commits, following a set of file paths and telling a
 * CommitConsumer, for each visited commit, where each path stands and whether it changed. Each
 * AnnotatedCommit2 holds the PathStates its children passed down, and CommitQueue hands commits
 * out newest first. Paths are compared tree by tree through TreeEntryCursor; additions may be
 * traced to renames, and parentMode picks the parents queued next.
 */
package norterex;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevFlag;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class HistoryLogWalker {
    static final Logger2 log = LoggerFactory.getLogger("norterex.log.core");
    /**
     * Chooses which merge parents are followed and when a merge counts as changed.
     */
    private final ParentMode parentMode;
    final LogWalkCommitFactory commitFactory;
    private final boolean detectRenames;
    /**
     * When set, an added path with no detected rename is not kept by name in that parent;
     * findRenameSource searches further back instead.
     */
    private final boolean dropUnmatchedAdditions;
    /**
     * 0 disables findRenameSource; any other N lets it examine up to N + 1 first-parent ancestors.
     */
    private final int maxSearchDepth;
    /**
     * Counts every loop pass, including skipped duplicates and the final empty poll.
     */
    private int processedCount;

    /**
     * For example, ["src", "Main.java"] becomes src/Main.java.
     */
    public static UnixPath joinPath(String[] path) {
        StringBuilder pb = new StringBuilder();

        for(String p : path) {
            if(pb.length() > 0) {
                pb.append("/");
            }

            pb.append(p);
        }

        return UnixPath.fromString(pb.toString());
    }

    public HistoryLogWalker(ParentMode parentMode, LogWalkCommitFactory commitFactory, boolean detectRenames, boolean dropUnmatchedAdditions, int maxSearchDepth) {
        this.parentMode = parentMode;
        this.commitFactory = commitFactory;
        this.detectRenames = detectRenames;
        this.dropUnmatchedAdditions = dropUnmatchedAdditions;
        this.maxSearchDepth = maxSearchDepth;
    }

    /**
     * Loops, one commit per pass, until the queue empties or the consumer returns false;
     * cancellation is checked before each pass, and JGit exceptions escape unchecked.
     */
    @SneakyThrows
    public void walkCommits(@NotNull GitRepository2 repo, @NotNull NodeCache2 overlayScores, @NotNull Collection sources, @NotNull CommitConsumer consumer, @NotNull CancellationCheck cancellationCheck) {
        RenameFinder renameFinder = this.detectRenames ? RenameFinder.create(repo) : null;
        CachingRevWalk revWalk = new CachingRevWalk(this, repo.newReader());
        ObjectReader reader = revWalk.getObjectReader();
        CommitQueue queue = new CommitQueue(overlayScores);
        Set<TextSource2> visitedStarts = new HashSet();

        for(SourcedPath sourcedPath : (Collection<SourcedPath>)sources) {
            TextSource2 startId = sourcedPath.getSource();
            AnnotatedCommit2 start = (AnnotatedCommit2)revWalk.parseCommit(ObjectIds.toObjectId(startId));
            // The path is attached even when the start id repeats, so several source paths at one
            // commit are tracked together, but the commit is queued only once.
            addPathState(start, new PathState(sourcedPath.getPath().getSegments()));
            if(!visitedStarts.add(startId)) {
                continue;
            }

            queue.add(start);
        }

        // A commit is queued once per child that reaches it; this flag turns the later copies into
        // no-ops.
        RevFlag processed = revWalk.newFlag("processed");

        while(true) {
            cancellationCheck.checkCancelled();
            AnnotatedCommit2 commit = queue.poll();
            ++this.processedCount;
            if(commit == null) {
                return;
            }

            if(commit.has(processed)) {
                continue;
            }

            commit.add(processed);
            Assertions.check(commit.pathStates.length > 0);

            for(PathState entry : commit.pathStates) {
                // A flag still null, as on states from sources, renames or unmatched additions, is
                // seeded with whether every segment of the path exists in this commit.
                if(entry.modified == null) {
                    entry.modified = isPathPresent(entry, reader, commit);
                }
            }

            RevCommit[] parents = TopoCommits.getUniqueParents(commit);
            List<AnnotatedCommit2> enqueued = new ArrayList();
            boolean[] changedVsParent = new boolean[parents.length];

            for(int parentIndex = 0; parentIndex < parents.length; ++parentIndex) {
                AnnotatedCommit2 parent = (AnnotatedCommit2)parents[parentIndex];
                // Parents created while parsing a child have no tree until they are parsed
                // themselves.
                if(parent.getTree() == null) {
                    revWalk.parseCommit(parent);
                }

                for(PathState pathState : commit.pathStates) {
                    // Reusing an existing state shares its cached tree entries and modified flag
                    // across children.
                    PathState parentPathState = findPathState(parent, pathState.path);
                    if(parentPathState == null) {
                        parentPathState = new PathState(pathState.path);
                    }

                    // The commit is the first cursor, so ADDITION means present here but absent in
                    // the parent, and DELETION the reverse; null means unchanged or a missing
                    // object.
                    ChangeType4 change = classifyChange(new TreeEntryCursor(pathState, reader, commit), new TreeEntryCursor(parentPathState, reader, parent), 0);
                    changedVsParent[parentIndex] |= change != null;
                    if(change == ChangeType4.ADDITION) {
                        String[] renamedPath = detectRenamedPath(pathState.path, commit, parent, renameFinder);
                        if(renamedPath != null) {
                            parentPathState = new PathState(renamedPath);
                        } else if(this.dropUnmatchedAdditions) {
                            parentPathState = null;
                        }
                    } else if(change == ChangeType4.DELETION) {
                        parentPathState.modified = true;
                    } else {
                        if(parentPathState.modified == null) {
                            parentPathState.modified = false;
                        }

                        // The flag only accumulates, so once set it stays set on older commits.
                        parentPathState.modified = parentPathState.modified || pathState.modified;
                    }

                    if(parentPathState != null) {
                        addPathState(parent, parentPathState);
                    } else {
                        // A dropped addition is searched for further back along first parents;
                        // every commit on the returned chain gets a state so the walk can pass
                        // through it.
                        List renames = findRenameSource(commit, pathState, renameFinder, revWalk, reader, this.maxSearchDepth);
                        if(renames != null) {
                            for(BlockSplit rename : (List<BlockSplit>)renames) {
                                addPathState((AnnotatedCommit2)rename.getFirst(), (PathState)rename.getSecond());
                            }

                            parentPathState = (PathState)((BlockSplit)renames.get(renames.size() - 1)).getSecond();
                        } else {
                            parentPathState = null;
                        }
                    }

                    // Where the path maps in the parent, or null; with several parents, the last
                    // one processed wins.
                    pathState.renamedTo = parentPathState;
                }
            }

            boolean anyModified = false;

            for(PathState state : commit.pathStates) {
                anyModified |= state.modified;
            }

            boolean pathChanged = false;
            // A root commit also enters here outside PRIMARY_PARENT_ONLY; nothing is queued, and
            // the check after the entries loop sets pathChanged.
            if(parents.length != 1 && this.parentMode != ParentMode.PRIMARY_PARENT_ONLY) {
                if(parents.length > 1) {
                    // the single secondary parent in which the path is unchanged, if there is exactly one
                    RevCommit unchangedParent = null;
                    int unchangedParentIndex = -1;

                    // With parents P0, P1, P2: only P2 unchanged gives P2; both or neither
                    // unchanged gives null.
                    for(int i = 1; i < parents.length; ++i) {
                        if(!changedVsParent[i]) {
                            if(unchangedParent == null) {
                                unchangedParent = parents[i];
                                unchangedParentIndex = i;
                                continue;
                            }

                            unchangedParent = null;
                            unchangedParentIndex = -1;
                            break;
                        }
                    }

                    if(this.parentMode == ParentMode.ALL_PARENTS) {
                        for(int i = 0; i < parents.length; ++i) {
                            enqueueCommit(queue, parents, i, enqueued);
                        }

                        pathChanged |= changedVsParent.length > 0 && changedVsParent[0];
                    } else if(!changedVsParent[0]) {
                        enqueueCommit(queue, parents, 0, enqueued);
                    } else if(unchangedParent != null) {
                        if(this.parentMode == ParentMode.UNCHANGED_AND_PRIMARY_PARENT) {
                            enqueueCommit(queue, parents, 0, enqueued);
                            pathChanged = true;
                        }

                        if(parents[0] != unchangedParent) {
                            enqueueCommit(queue, parents, unchangedParentIndex, enqueued);
                        }
                    } else {
                        // No single matching parent: follow every parent and report a change.
                        pathChanged = true;

                        for(int i = 0; i < parents.length; ++i) {
                            enqueueCommit(queue, parents, i, enqueued);
                        }
                    }
                }
            } else if(parents.length >= 1) {
                enqueueCommit(queue, parents, 0, enqueued);
                pathChanged |= changedVsParent[0];
            } else {
                pathChanged = anyModified;
            }

            TreeEntry[] entries = new TreeEntry[commit.pathStates.length];

            for(int i = 0; i < commit.pathStates.length; ++i) {
                PathState state = commit.pathStates[i];
                String[] path = state.path;
                int length = path.length;
                PathState renamedTo = state.renamedTo;
                UnixPath to = renamedTo != null?joinPath(renamedTo.path):null;
                // Each entry gives the path, its parent-side path, and the final segment's cached
                // id and mode.
                entries[i] = new TreeEntry(joinPath(path), to, state.blobIds[length - 1], state.fileModes[length - 1]);
            }

            Assertions.check((new HashSet(enqueued)).size() == enqueued.size());
            // When no parent was followed, as at a root, a flagged path counts as a change.
            if(enqueued.size() == 0 && anyModified) {
                pathChanged = true;
            }

            if(!consumer.onCommit(commit, entries, enqueued, pathChanged)) {
                return;
            }
        }
    }

    public int getProcessedCount() {
        return this.processedCount;
    }

    /**
     * Parents that received no path state are neither queued nor reported to the consumer.
     */
    private void enqueueCommit(CommitQueue queue, RevCommit[] parents, int parentIndex, List<AnnotatedCommit2> enqueue) {
        AnnotatedCommit2 c = (AnnotatedCommit2)parents[parentIndex];
        if(c.pathStates.length != 0) {
            queue.add(c);
            enqueue.add(c);
        }
    }

    /**
     * Keeps the first state per path; adding replaces the array with a copy one longer, preserving
     * order.
     */
    private static void addPathState(AnnotatedCommit2 commit, PathState path) {
        if(findPathState(commit, path.path) == null) {
            PathState[] newStates = new PathState[commit.pathStates.length + 1];
            System.arraycopy(commit.pathStates, 0, newStates, 0, commit.pathStates.length);
            newStates[newStates.length - 1] = path;
            commit.pathStates = newStates;
        }
    }

    @Nullable
    private static PathState findPathState(AnnotatedCommit2 commit, String[] path) {
        for(PathState state : commit.pathStates) {
            if(Arrays.equals(state.path, path)) {
                return state;
            }
        }

        return null;
    }

    /**
     * Loads segments from the root down; the first missing one, or a missing tree object, gives
     * false.
     */
    private static boolean isPathPresent(PathState pathState, ObjectReader reader, AnnotatedCommit2 commit) {
        try {
            // lets the compiler accept the catch of the undeclared exception below
            if(false) {
                throw (MissingObjectException)null;
            }
            TreeEntryCursor cursor = new TreeEntryCursor(pathState, reader, commit);

            for(int i = 0; i < cursor.segments.length; ++i) {
                // Identity comparison works because TreeEntryCursor stores ObjectId.zeroId()
                // itself as the missing marker.
                if(ObjectId.zeroId() == cursor.getBlobId(i)) {
                    return false;
                }
            }

            return true;
        } catch (MissingObjectException e) {
            log.error(e.getMessage());
            return false;
        }
    }

    /**
     * getName writes at nameOffset, so the buffer spans nameOffset + nameLength and only that
     * slice is decoded.
     */
    static @NotNull String entryName(CanonicalTreeParser parser) {
        int nameOffset = parser.getNameOffset();
        int nameLength = parser.getNameLength();
        byte[] buffer = new byte[nameOffset + nameLength];
        parser.getName(buffer, nameOffset);
        return new String(buffer, nameOffset, nameLength, StandardCharsets.UTF_8);
    }

    /**
     * Steps back along first parents, comparing currentCommit's path with each ancestor. Returns
     * the (ancestor, state) chain ending at the first ancestor where the path is not an addition
     * or was renamed, or null at a root or when the steps run out. With depth 1, a path missing
     * from the parent but present in the grandparent yields two pairs.
     */
    @SneakyThrows
    private static @Nullable List findRenameSource(@NotNull AnnotatedCommit2 currentCommit, @NotNull PathState pathState, @Nullable RenameFinder renameFinder, @NotNull RevWalk revWalk, @NotNull ObjectReader reader, int maxSearchDepth) {
        if(maxSearchDepth == 0) {
            return null;
        } else {
            List<BlockSplit> path = new ArrayList();
            AnnotatedCommit2 older = null;

            for(int depth = 0; depth <= maxSearchDepth; ++depth) {
                RevCommit[] parents = TopoCommits.getUniqueParents(older != null?older:currentCommit);
                if(parents.length == 0) {
                    return null;
                }

                older = (AnnotatedCommit2)parents[0];
                if(older.getTree() == null) {
                    revWalk.parseCommit(older);
                }

                PathState olderPathState = findPathState(older, pathState.path);
                if(olderPathState == null) {
                    olderPathState = new PathState(pathState.path);
                }

                ChangeType4 change = classifyChange(new TreeEntryCursor(pathState, reader, currentCommit), new TreeEntryCursor(olderPathState, reader, older), 0);
                if(change != ChangeType4.ADDITION) {
                    path.add(new BlockSplit(older, olderPathState));
                    return path;
                }

                String[] renamedOlderPath = detectRenamedPath(pathState.path, currentCommit, older, renameFinder);
                if(renamedOlderPath != null) {
                    path.add(new BlockSplit(older, new PathState(renamedOlderPath)));
                    return path;
                }

                // Still absent: keep this ancestor in the chain and step further back.
                path.add(new BlockSplit(older, olderPathState));
            }

            return null;
        }
    }

    /**
     * Descends segment by segment only while ids differ. Equal id and mode mean the subtree below
     * matches, so deeper cached entries are copied across and null is returned: for a/b/c with
     * equal ids for a, nothing under a is read.
     */
    private static @Nullable ChangeType4 classifyChange(@NotNull TreeEntryCursor oldState, @NotNull TreeEntryCursor newState, int index) {
        Assertions.check(index < oldState.segments.length && index < newState.segments.length);

        try {
            // lets the compiler accept the catch of the undeclared exception below
            if(false) {
                throw (MissingObjectException)null;
            }
            ObjectId oldBlobId = oldState.getBlobId(index);
            ObjectId newBlobId = newState.getBlobId(index);
            if(Objects.equals(oldBlobId, newBlobId) && Objects.equals(oldState.getFileMode(index), newState.getFileMode(index))) {
                newState.copyFrom(oldState, index);
                return null;
            } else if(index != oldState.segments.length - 1 && index != newState.segments.length - 1) {
                boolean oldIsTree = oldBlobId != ObjectId.zeroId() && Assertions.checkNotNull(oldState).getFileMode(index) == FileMode.TREE;
                boolean newIsTree = newBlobId != ObjectId.zeroId() && Assertions.checkNotNull(newState).getFileMode(index) == FileMode.TREE;
                return !oldIsTree && !newIsTree?null:classifyChange(oldState, newState, index + 1);
            } else if(ObjectId.zeroId() == newBlobId) {
                return ChangeType4.ADDITION;
            } else {
                return ObjectId.zeroId() == oldBlobId?ChangeType4.DELETION:ChangeType4.CHANGE;
            }
        } catch (MissingObjectException e) {
            log.error(e.getMessage());
            return null;
        }
    }

    /**
     * Asks the finder for a rename between older's tree and currentCommit's tree, returning the
     * other side's segments, or null without a finder or a match.
     */
    private static @Nullable String[] detectRenamedPath(@NotNull String[] path, @NotNull AnnotatedCommit2 currentCommit, @NotNull AnnotatedCommit2 older, @Nullable RenameFinder renameFinder) {
        if(renameFinder == null) {
            return null;
        } else {
            RenameCopyEntry rename = renameFinder.findRenameFor(older.getTree(), currentCommit.getTree(), joinPath(path));
            return rename == null?null:rename.getPath().getSegments();
        }
    }
}
