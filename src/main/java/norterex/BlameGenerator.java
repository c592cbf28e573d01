/*
 * Computes per-line blame for one file by walking its history. The static helpers check that a
 * requested path is a file at a commit and wrap it as an AnchoredValue. `generate` refreshes the
 * commit-graph cache, collects the file's log into RepoNodes linked to their parents, and builds a
 * CommitGraph. It then treats the head and each merge side branch as a root: it walks that root's
 * first-parent chain, blames consecutive revisions with BlameComputer, attaches the branch under
 * its merge commit, and finishes nodes oldest first. Progress and intermediate results go to the
 * ShelveSink between steps.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.miratra.q.core.prop.IntProperty;
import lombok.SneakyThrows;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BlameGenerator {

    private static final Logger2 log = LoggerFactory.getLogger("deepgit.annotate.generator");
    /**
     * Newest first: the time comparison is negated, so a node at time 200 sorts before one at time
     * 100; collectAncestors uses it to keep merge-base queues ordered.
     */
    private static final Comparator<RepoNode> commitOrder = (o1, o2) -> -Comparisons.compareLongs(o1.data.getTime(), o2.data.getTime());
    private static final IntProperty defaultFilter = new AdditionToleranceProperty();

    /**
     * Returns the node type of the given file.
     *
     * @param repo repository
     * @param path file path
     * @param commit commit hash or <code>null</code> for <code>HEAD</code>
     * @return node type
     * @throws NorteRexException if something went wrong
     */
    @Nullable
    public static EntryKind blameFile(@NotNull GitRepository repo, @NotNull UnixPath path, @Nullable TextSource2 commit) throws NorteRexException
    {
        // Falls back from the given commit to HEAD, then to the repository default, and returns
        // null when none resolves.
        if ( commit == null ) {
            commit = repo.resolveHead();

            if ( commit == null ) {
                commit = repo.resolveDefault();

                if ( commit == null ) {
                    return null;
                }
            }
        }

        // The kind is read from the commit's tree, so the same path can be a file at one commit
        // and absent or a directory at another.
        return new FileKindResolver(repo).getFileKind(path, TreeRef.ofCommit(commit));
    }

    /**
     * Creates a blame.
     *
     * @param chain repository
     * @param source blame source
     * @param parentValue parent blame shelf or <code>null</code> for new blame
     * @param repo repository
     * @return blame shelf
     * @throws NorteRexException on error
     */
    @SneakyThrows
    public static AnchoredValue createBlame(@NotNull DirectoryRepository chain,
                                            @NotNull SourcedPath source,
                                            @Nullable AnchoredValue parentValue,
                                            @NotNull GitRepository repo)
    {
        try {
            final UnixPath path = source.getPath();
            log.info("Blame initialization for [" + chain + "] " + path);
            // The root is rejected before any repository access.
            if ( path.isRoot() ) {
                throw new NorteRexException("Can't blame repository root.");
            }

            final TextSource2 commit = source.getSource();
            // Case is corrected first so that the kind lookup and the stored SourcedPath use the
            // spelling found in the tree.
            UnixPath actualPath = correctPathCase(path, commit, repo);

            // A null kind, meaning no commit could be resolved, also fails this check because null
            // is not FILE.
            if ( blameFile(repo, actualPath, commit) != EntryKind.FILE ) {
                throw new NorteRexException(actualPath + " is no file at commit " + commit);
            }

            SourcedPath path2 = new SourcedPath(commit, actualPath);
            RevCommit commit_ = repo.getRepository().newRevWalk().parseCommit(ObjectIds.toObjectId(commit));
            if ( commit_ == null ) {
                throw new NorteRexException("HEAD commit not found");
            }

            ChainLink chain2;
            // With a parent value the new link extends the parent's anchor chain; otherwise a
            // fresh chain starts at this repository and path.
            if ( parentValue != null ) {
                chain2 = ChainLink.extend(parentValue.getAnchor(), parentValue.getValue(), chain, path2);
            } else {
                chain2 = ChainLink.of(chain, path2);
            }

            return new AnchoredValue(chain2, path2);
        }
        catch ( IOException e ) {
            // IO failures are wrapped; with @SneakyThrows the checked NorteRexException leaves
            // without a throws clause.
            throw new NorteRexException(e);
        }
    }

    private final ChainLink             source;
    private final TextSource2                 commitId;
    private final boolean               followRenames;
    private final boolean               trackCopies;
    private final Charset               charset;
    private final FileBackedCache       options;
    private final boolean               checkConsistency;

    /**
     * Creates a new blame generator.
     *
     * @param source source
     * @param commitId commit ID
     * @param followRenamesAndCopies follow file renames?
     * @param trackCopies track copies?
     * @param charset source charset
     * @param options option cache
     */
    public BlameGenerator(@NotNull ChainLink source,
                   @NotNull TextSource2 commitId,
                   boolean followRenamesAndCopies,
                   boolean trackCopies,
                   @NotNull Charset charset,
                   @NotNull FileBackedCache options)
    {
        this.source = source;
        this.commitId = commitId;
        this.followRenames = followRenamesAndCopies;
        this.trackCopies = trackCopies;
        this.charset = charset;
        this.options = options;
        // Read from the "assertions" system property, which defaults to on when the debug menu is
        // enabled or the build is a trial.
        this.checkConsistency = SystemProps.getBooleanProperty("assertions", Debug.isDebugMenuEnabled() || BuildInfo4.getInstance().isTrial());
    }

    /**
     * Runs in phases: cache update, log collection, graph build, parent linking, then
     * branch-by-branch blaming. Each phase is announced through the sink.
     */
    @SneakyThrows
    @SuppressWarnings("null")
    public void generate(@NotNull ShelveSink sink, @NotNull CancelToken token)
    {
        final DirectoryRepository repository = source.getKey();

        final long t0 = System.currentTimeMillis();
        log.info("Blame generation started for " + source);

        sink.onShelveSelected("initializing");

        // Holds (merge commit, side parent) pairs, so each side branch is queued as a root only
        // once.
        final Set<BlockSplit> visited = new HashSet<>();
        int rootNumber = 0;
        int totalRoots = 0;

        try (RepositoryHandle repoHandle = new RepositoryHandle(repository, options)) {
            final LineReader reader = new LineReader(trackCopies);
            final SourcedPath head = source.getValue();

            GitRepository2 repo2 = repoHandle.getRepository().getRepository();
            final CommitGraphCache cache = NodeCacheRegistry.getInstance().getCache(repo2.getGitDir());
            sink.onShelveSelected("updating cache");
            // The cache is brought up to date for the head commit before the log is read from it.
            cache.visitCollection(Collections.singleton(head.getSource()), () -> repo2, ProgressListener5.DUMMY);

            if ( checkConsistency ) {
                sink.onShelveSelected("asserting cache consistency");
                cache.checkConsistency();
            }

            sink.onShelveSelected("building log");
            final long t02 = System.currentTimeMillis();
            final RevisionWalkRunner generator = new RevisionWalkRunner(cache);
            final Map<TextSource2, RepoNode> nodesById = new HashMap<>();
            final Map<TextSource2, CommitSnapshot> commitsById = new HashMap<>();
            final List<RepoNode> nodes = new LinkedList<>();

            // A one-element array lets the log callback assign the root, since lambdas can only
            // capture effectively final locals.
            final Node2[] rootNode = new Node2[1];
            final List<RevisionHolder> roots = new ArrayList<>();
            // The callback records a RepoNode and snapshot for each log entry and returns true to
            // keep the log running. Only the first entry also creates the blame root.
            generator.runLog(Collections.singletonList(head), followRenames, true,
                             defaultFilter.getValue(),
                             ParentMode.UNCHANGED_AND_PRIMARY_PARENT,
                             repo2,
                             snapshot -> {
                                 final SourcedPath path = CommitItem.createNode(snapshot);
                                 final RepoNode node = new RepoNode(path, snapshot);
                                 nodesById.put(snapshot.getId(), node);
                                 commitsById.put(snapshot.getId(), snapshot);
                                 nodes.add(node);

                                 if ( rootNode[0] == null ) {
                                     // The root's path is the old path of the entry's first
                                     // change, so renames are taken as that commit records them.
                                     final SourcedPath sourcePath = new SourcedPath(snapshot.getId(), snapshot.getChanges()[0].getOldBlob());
                                     RevisionHolder revisionHolder = new RevisionHolder(sourcePath, null);
                                     AnchoredValue blameHolder = new AnchoredValue(source, sourcePath);
                                     Node2 root =
                                             new Node2(followRenames, trackCopies, charset, blameHolder);
                                     try {
                                         if (false) throw (TaskCancelledException) null;
                                         // The root is published with an empty graph and zero
                                         // counts before any blaming has started.
                                         sink.onShelveAdded(root, CommitGraph.empty(), 0, 0);
                                     }
                                     catch ( TaskCancelledException e ) {
                                         // Wrapped because the callback cannot throw a checked
                                         // exception.
                                         throw new WrappedCancelledException(e);
                                     }
                                     rootNode[0] = root;
                                     roots.add(revisionHolder);
                                 }
                                 return true;
                             },
                             new CancellationChecker(token));
            log.info("Blame generation subtree log took " + (System.currentTimeMillis() - t02) + "ms");

            final Node2 root = rootNode[0];
            if ( root == null ) {
                // An empty log leaves no root, so there is nothing to blame.
                throw new NorteRexException("Log for " + head + " could not be determined (no entries)");
            }
            // Counts the head root queued in the callback.
            totalRoots++;

            // drainCompleted releases a node only after everything in its children list has
            // completed. Those entries are older commits, so older commits must lead the list.
            Collections.reverse(nodes);

            final long t03 = System.currentTimeMillis();
            final CommitGraph graph = CommitGraph.build(commitsById, root.getRoot(), cache, repoHandle);
            log.info("Blame generation blame graph took " + (System.currentTimeMillis() - t03) + "ms");
            sink.onShelveAdded(root, graph, rootNumber, totalRoots);

            final long t04 = System.currentTimeMillis();
            sink.onShelvesLoaded(cache, commitId, commitsById, repoHandle);
            log.info("Blame generation log graph took " + (System.currentTimeMillis() - t04) + "ms");

            // Links each node to every parent that is also in the log. Parents outside the log are
            // dropped by linkNodes' null check. The parent goes into node.children and the node
            // into parent.pending.
            for ( TextSource2 commitIdentifier : nodesById.keySet() ) {
                final RepoNode node = nodesById.get(commitIdentifier);
                TextSource2[] parents = node.data.getParents();

                for ( TextSource2 parentIdentifier : parents ) {
                    final RepoNode parent = nodesById.get(parentIdentifier);
                    Assertions.check(parent == null || node.data.getTime() > parent.data.getTime());
                    linkNodes(node, parent);
                }
            }

            ObjectReader oReader = repo2.newReader();
            TreeWalk treeWalk = new TreeWalk(oReader);
            treeWalk.setRecursive(true);

            // here, actual blaming starts
            while ( roots.size() > 0 ) {
                synchronized ( root ) {
                    final RevisionHolder rootEntry = roots.remove(0);
                    sink.onShelveSelected("processing blame root " + rootNumber + "/" + totalRoots);

                    // The root's commit is looked up among the log nodes. A commit missing from
                    // the log gives null, and the walk below is then skipped.
                    final RepoNode entry = nodesById.get(rootEntry.repo.getSource());
                    RepoNode prevCommit = entry;

                    // walk through unprocessed linear part of branch
                    while ( prevCommit != null ) {
                        final CommitSnapshot data = prevCommit.data;
                        final TextSource2 commitId2 = ObjectIds.wrapId(data.getCommit());
                        final UnixPath path = data.getChanges()[0].getOldBlob();
                        final SourcedPath sourcePath = new SourcedPath(commitId2, path);
                        // current keeps the first, newest revision of this branch, which is used
                        // for reparenting below.
                        if ( rootEntry.current == null ) {
                            rootEntry.current = sourcePath;
                        }
                        // A set revision means an earlier root walked this commit. That is where
                        // this branch splits off, and its blame node must already exist.
                        if ( prevCommit.revision != null ) {
                            // record branch split
                            rootEntry.currentParent = prevCommit;
                            Assertions.check(root.find(sourcePath) != null);
                            break;
                        }

                        rootEntry.children.add(prevCommit);
                        prevCommit.revision = rootEntry;

                        Assertions.check(root.find(sourcePath) == null);
                        Assertions.check(prevCommit.state == null);
                        prevCommit.state = ProcessState.processed;

                        TextSource2[] parents = data.getParents();
                        // Parents from index 1 on are merge sides. Each one that is in the log
                        // becomes a new root whose parent is this merge commit.
                        for ( int i = 1; i < parents.length; i++ ) {
                            final RepoNode parentNode = nodesById.get(parents[i]);
                            if ( parentNode == null ) {
                                continue;
                            }
                            Assertions.check(data.getTime() > parentNode.data.getTime());

                            // For example, a merge M with second parent P queues the pair (M, P)
                            // the first time only.
                            if ( visited.add(new BlockSplit(commitId2, parentNode.source.getSource())) ) {
                                roots.add(new RevisionHolder(parentNode.source, prevCommit));
                                totalRoots++;
                            }
                        }

                        // A first parent outside the log gives null and ends the walk.
                        prevCommit = parents.length > 0 ? nodesById.get(parents[0]) : null;   // continue with the first parent
                        TaskCancelledException.throwIfCancelled(token);
                    }

                    List<RepoNode> blameChildren = rootEntry.children;

                    if ( blameChildren.size() < 1 ) {
                        // no new revisions on this branch
                    } else {
                        // transfer author information from a lower entry
                        Collections.reverse(blameChildren);
                        final BlameComputer worker = new BlameComputer(
                                root, repo2, reader);
                        RepoNode first = null;
                        RepoNode second;
                        // For children [A, B, C] with split commit S, the calls are blame(S, A,
                        // true), then (A, B) and (B, C). Without a split commit the first call is
                        // blame(null, A, false), which blames A from nothing.
                        if ( rootEntry.currentParent != null ) {
                            first = rootEntry.currentParent;
                            second = blameChildren.remove(0);

                            worker.blame(toSource(first), toSource(second), true);
                            first = second;
                        }

                        for ( RepoNode tail : blameChildren ) {
                            second = tail;
                            worker.blame(toSource(first), toSource(second), false);
                            first = second;
                        }
                    }

                    // parent is the merge commit that queued this root. The branch's newest
                    // revision is hung under that merge commit's blame node.
                    if ( rootEntry.parent != null ) {
                        if ( rootEntry.current != null ) {
                            // link blame nodes
                            root.reparent(root.require(rootEntry.current), root.require(rootEntry.parent.source));
                        }
                    }

                    // mark all completed revisions in the graph
                    for ( RepoNode completed : drainCompleted(nodes) ) {
                        root.require(completed.source).finish();

                        // copy line authors of this and incoming branches
                        for ( int i = 1; i < completed.children.size(); i++ ) {
                            copyLineAuthors(completed, completed.children.get(i), root);
                        }
                    }
                }
                // Reports progress after each root outside the lock. The reported number is taken
                // before it is incremented.
                sink.onShelveAdded(root, graph, rootNumber++, totalRoots);
            }
            // After every root is processed, all log nodes should have drained.
            Assertions.check(nodes.isEmpty());

            // Every node in the commit graph must have a matching blame node.
            for ( CommitItem key : (Set<CommitItem>) graph.getNodeSet() ) {
                DockTreeNode nodes_ = root.find(key.getNode());
                Assertions.checkNotNull(nodes_);
            }

            synchronized ( root ) {
                root.validate(checkConsistency);
            }

            log.info("Blame generation completed for " + source + " in " + (System.currentTimeMillis() - t0) + "ms");
            sink.onShelveAdded(root, graph, rootNumber, totalRoots);

        }
    }

    /**
     * Null-propagating, so a blame with no predecessor passes null as its first side. It uses the
     * blob id and mode from the node's first change.
     */
    @Nullable
    private static BlameEntry toSource(@Nullable RepoNode node) {
        if ( node == null ) {
            return null;
        }

        TreeEntry entry = node.data.getChanges()[0];
        return new BlameEntry(node.source, entry.getObjectId(), entry.getFileMode());
    }

    // on Windows, use the path's case as stored in the commit's tree
    private static UnixPath correctPathCase(UnixPath path, TextSource2 commit, GitRepository repo) throws IOException {
        // Only Windows paths are corrected.
        if ( !Platform2.isWindows() ) {
            return path;
        }

        RevCommit commit_ = repo.getRepository().newRevWalk().parseCommit(ObjectIds.toObjectId(commit));
        TreeWalk treeWalk = GitRepository2.walkToPath(repo.getRepository(), path, true, commit_.getTree());
        // A path not found in the tree is returned unchanged.
        if ( treeWalk == null ) {
            return path;
        }

        String correctCase = treeWalk.getPathString();
        // The tree walk's path has no leading slash, so the comparison strips it from the
        // requested path.
        if ( Objects.equals(path.withoutLeadingSlash(), correctCase) ) {
            return path;
        }

        log.debug("Correcting path case to '" + correctCase + "'");
        return UnixPath.fromString(correctCase);
    }

    /**
     * Called once per parent edge. A null end, such as a parent outside the log, is ignored, and
     * the assertions reject duplicate edges.
     */
    private static void linkNodes(@Nullable RepoNode src, @Nullable RepoNode tgt) {
        if ( src == null || tgt == null ) {
            return;
        }

        Assertions.check(!src.children.contains(tgt));
        src.children.add(tgt);

        Assertions.check(!tgt.pending.contains(src));
        tgt.pending.add(src);
    }

    private static void copyLineAuthors(final @NotNull RepoNode srcNode,
                                        final @NotNull RepoNode tgtNode,
                                        final @NotNull Node2 root) throws IOException
    {
        // The merge base is searched between the node's first linked parent, or its revision's
        // split commit when it has none, and the merged side.
        final RepoNode baseNode = findMergeBase(
                srcNode.children.size() > 0 ? srcNode.children.get(0) : srcNode.revision.currentParent, tgtNode);
        final SourcedPath src = srcNode.source;
        final SourcedPath tgt = tgtNode.source;
        final SourcedPath base = baseNode != null ? baseNode.source : null;
        final TextSource2 srcCommit = src.getSource();
        final UnixPath srcPath = src.getPath();
        final TextSource2 tgtCommit = tgt.getSource();
        final UnixPath tgtPath = tgt.getPath();

        final TextSource2 baseCommit = base != null ? base.getSource() : null;
        final UnixPath basePath = base != null ? base.getPath() : null;

        final DockTreeNode srcBlame = root.require(new SourcedPath(srcCommit, srcPath));
        final DockTreeNode tgtBlame = root.require(new SourcedPath(tgtCommit, tgtPath));
        final DockTreeNode baseBlame = baseCommit != null ? root.require(new SourcedPath(baseCommit, basePath)) : null;

        // With no alignment between the two revisions nothing is copied.
        final LineAligner aligner = LineAligner.create(srcBlame, tgtBlame, baseBlame);
        if ( aligner == null ) {
            return;
        }

        for ( int i = 0; i < srcBlame.getChildCount(); i++ ) {
            final FileLine srcLine = srcBlame.getChild(i);
            final Commit commit = srcLine.getCommit();
            if ( commit == null ) {
                // no blame for this line in current node (yet)
                continue;
            }

            // Only lines that blame to this merge revision itself are rewritten; lines already
            // attributed elsewhere are kept.
            if ( !Objects.equals(commit.getSourcedPath(), src) ) {
                // no blame for this node (yet)
                continue;
            }

            final Integer lineIndex = aligner.mapLine(i);
            if ( lineIndex == null ) {
                continue;
            }

            final FileLine tgtLine = Assertions.checkNotNull(tgtBlame.getChild(lineIndex));
            // The source line takes over the matched target line's history, change range and
            // removal state, so the merge line reports the side branch's origin.
            srcLine.initialize(tgtLine.getPreviousLine(), tgtLine.getTree(), tgtLine.getChangeStart(), tgtLine.getChangeEnd(), tgtLine.getChangeNodes(), tgtLine.isRemoved());
        }
    }

    @Nullable
    private static RepoNode findMergeBase(final RepoNode src, final RepoNode tgt) {
        final List<RepoNode> nodesChanges = new ArrayList<RepoNode>();
        nodesChanges.add(src);
        final List<RepoNode> tgtNodes = new ArrayList<RepoNode>();
        tgtNodes.add(tgt);

        final Set<RepoNode> visitedSrc = new HashSet<RepoNode>();
        final Set<RepoNode> visitedTgt = new HashSet<RepoNode>();

        while ( nodesChanges.size() > 0 && tgtNodes.size() > 0 ) {
            final RepoNode srcFirst = nodesChanges.get(0);
            final RepoNode tgtNode = tgtNodes.get(0);

            if ( srcFirst == tgtNode ) {
                return srcFirst;
            }

            if ( srcFirst.data.getTime() > tgtNode.data.getTime() ) {
                nodesChanges.remove(0);
                collectAncestors(nodesChanges, srcFirst.children, visitedSrc);
            } else {
                tgtNodes.remove(0);
                collectAncestors(tgtNodes, tgtNode.children, visitedTgt);
            }
        }
        log.debug("No merge base found between " + src + " and " + tgt);
        return null;
    }

    /**
     * Adds only unseen nodes from elems, each inserted in commitOrder position, so the queue head
     * stays the newest pending node.
     */
    private static void collectAncestors(final List<RepoNode> queue,
                                         final List<RepoNode> elems,
                                         final Set<RepoNode> visited)
    {
        for ( RepoNode elem : elems ) {
            if ( visited.add(elem) ) {
                CollectionUtils.insertSorted(queue, elem, commitOrder, false);
            }
        }
    }

    /**
     * Stops at the first node that is not ready, even if later nodes are ready. This keeps
     * completion in list order.
     */
    private static List<RepoNode> drainCompleted(final List<RepoNode> nodes_) {
        // removes the leading processed nodes whose children are all completed
        final List<RepoNode> completed = new ArrayList<RepoNode>();
        final Iterator<RepoNode> iterator = nodes_.iterator();
        while ( iterator.hasNext() ) {
            RepoNode node = iterator.next();
            if ( node.state == ProcessState.processed && allChildrenCompleted(node) ) {
                node.state = ProcessState.completed;
                completed.add(node);
                iterator.remove();
            } else {
                break;
            }
        }
        return completed;
    }

    /**
     * A node with no linked parents counts as complete.
     */
    private static boolean allChildrenCompleted(RepoNode node) {
        boolean result = true;
        for ( RepoNode child : node.children ) {
            result &= child.state == ProcessState.completed;
        }
        return result;
    }
}
