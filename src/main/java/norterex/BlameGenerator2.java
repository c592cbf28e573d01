/*
 * Builds a line-by-line blame graph for one file and opens it in an annotate frame. blameFile
 * checks that the path is a file at the start commit, runs computeBlame, then builds the frame on
 * the UI thread. computeBlame walks history in "roots". Each root follows one line of ancestry and
 * records a node in its own CommitGraph2 for each commit where the file content changed. Each
 * extra parent of a merge spawns a new root. Roots are processed depth-first, and mergePending
 * maps each finished root back into the merge node of the root that spawned it, so attribution
 * flows up into the start root's graph.
 */
package norterex;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.MutableObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.PathFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BlameGenerator2 {
    
    /**
     * Returns null only when computeBlame returns null. A null startRevision means HEAD. The frame
     * title is the path without its leading slash, plus "@" and a short form of startRevision when
     * one is given.
     */
    @Nullable
    public static GitAnnotateFrame blameFile(
            @NotNull Changeset changeset,
            @Nullable TextSource2 startRevision,
            @NotNull AnnotateSource settings,
            @NotNull KeyStrokeMapping keyStrokes,
            @NotNull ProgressMonitor monitor,
            @NotNull CancelToken cancelToken,
            @NotNull DialogParent dialogParent)
            throws NorteRexException
    {
        log.info("Annotate " + changeset);

        EnvironmentServices factory = settings.getEnvironmentServices();
        CommitGraph2 graph;
        // The environment is closed as soon as the graph is computed; after that only the graph
        // and a fresh globals object are used.
        try (ClientEnvironment context = factory.createEnvironment(changeset.getRoot(), 0, false, dialogParent))
        {
            GitRepositoryHandle repository = context.getGitRepo();
            // Only a FILE entry is accepted; any other kind the path resolves to at the start
            // commit aborts before any history is walked.
            EntryKind entryKind = LogOpenAction.findLogTarget(repository, changeset.getRepoPath(), startRevision);
            if (EntryKind.FILE != entryKind)
                throw new NorteRexException(changeset.getRepoPath() + " is no file at commit " + (startRevision != null ? "start" : "HEAD"));

            // The repository's LFS store serves as the TextResolver that is handed on to every
            // AnnotateDiffer.
            graph = new BlameGenerator2(repository.getRepository(), repository.getLfsStore())
                    .computeBlame(changeset.getRepoPath(), startRevision, monitor, cancelToken);
        }
        if (graph == null)
            return null;

        // The key is resolved from the changeset and the configured git executable and is passed
        // to the frame unchanged.
        String key = RepositoryCache2.resolveEncoding(changeset, factory.createGlobals(false, dialogParent).getGitExecutable());

        return UiThread.syncCreate(() -> new GitAnnotateFrame(
                changeset,
                keyStrokes,
                graph,
                NameFactory.create(changeset.getRepoPath().withoutLeadingSlash() + (startRevision != null ? "@" + ShortSha.shortenSource(startRevision) : "")),
                settings,
                key));
    }

    //region Fields
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static final Logger2 log = LoggerFactory.getLogger("norterex.annotate.generator");
    
    private final Repository repository;
    /**
     * Optional resolver passed to each AnnotateDiffer; it may be null.
     */
    private final TextResolver cache;
    //endregion Fields

    //region Construction
    public BlameGenerator2(Repository repository, @Nullable TextResolver cache) {
        this.repository = repository;
        this.cache = cache;
    }
    //endregion Construction

    //region Methods
    @SneakyThrows
    @Nullable
    public CommitGraph2 computeBlame(@NotNull UnixPath path, @Nullable TextSource2 startRevision, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) {
        // Returns the start root's graph. IOException is wrapped in NorteRexException, which is
        // also thrown when the start commit can't be parsed, when the file is absent at the start,
        // or when every revision of it is binary.
        BlameRoot startRoot;
        try {
            // Parsing through BlameRevWalk makes every commit a BlameCommit, which the casts here
            // and in resolveOrigin depend on.
            RevWalk walk = new BlameRevWalk(this, repository);
            BlameCommit startCommit = (BlameCommit) walk.parseCommit(startRevision != null ? ObjectIds.toObjectId(startRevision) : repository.resolve("HEAD"));
            if (startCommit == null)
                throw new NorteRexException("HEAD commit not found.");

            ObjectReader reader = walk.getObjectReader();
            // One recursive TreeWalk is shared by all blob lookups, and findBlobId resets it on
            // each call.
            TreeWalk treeWalk = new TreeWalk(reader);
            treeWalk.setRecursive(true);
            RenameFinder renameFinder = RenameFinder.forRepository(repository);

            // initial data
            List<BlameRoot> pending = new LinkedList<>();
            // The start root has no parent link and no connection. Elsewhere a null parentLink
            // identifies it as the root for which a missing file is an error.
            startRoot = new BlameRoot(startCommit, path, null, null);
            pending.add(startRoot);
            log.debug("Starting with root " + startRoot);

            // data to collect
            List<BlameRoot> rootsToMerge = new LinkedList<>();
            // Holds the commit keys that some root has already reached: the starting commits of
            // processed roots and the commits that resolveOrigin stepped through.
            Set<TextSource2> visitedRevision = new HashSet<>();
            // Maps each commit that got a graph node to the root and node owning it, so a later
            // root can join history that another root already walked.
            Map<TextSource2, BlameMapEntry> revisionMap = new HashMap<>();

            // progress
            int count = 0;
            // total is the start root plus one per merge root added, and count is the number of
            // roots handled. For example, with two merge roots total is 3, and after the first
            // root the text shows 33%.
            int total = 1;
            // pending works as a stack at its head: merge roots are inserted at index 0 and
            // removed from index 0, so history is walked depth-first.
            for (BlameRoot root = pending.size() > 0 ? pending.remove(0) : null; root != null; root = pending.size() > 0 ? pending.remove(0) : null) {
                TaskCancelledException.throwIfCancelled(cancelToken);
                
                log.debug("Processing root " + root + " (path=" + root.path + ")");

                // Such a root is dropped from rootsToMerge without ever getting a graph.
                // linkRootToMerge first forces the merge node's remaining lines to that node's own
                // commit.
                if (!visitedRevision.add(root.commit.getCommitKey())) {
                    // root is merge root that has already been visited
                    linkRootToMerge(root, revisionMap);
                    log.debug("  Removing root-to-merge " + root);
                    rootsToMerge.remove(root);
                    mergePending(rootsToMerge, "  ");
                    Assertions.checkNotNull(root.parentLink);       // 'parentLink == NULL' is set for the startRoot which is processed for the first time
                    count++;
                    continue;
                }
                
                // new root that needs processing
                root.graph = new CommitGraph2(false);

                // The progress text shows the committer date (yyyy-MM-dd) when one is present,
                // followed by the percentage of roots handled.
                PersonIdent commitDate = root.commit.getCommitterIdent();
                if (commitDate != null)
                    monitor.setText(DialogStrings.appendEllipsis("Processing commit " + dateFormat.format(commitDate.getWhen())) + (int) (count / (double) total * 100) + "%");
                else
                    monitor.setText(DialogStrings.appendEllipsis("Processing") + (int) (count / (double) total * 100) + "%");

                UnixPath rootPath = root.path;
                BlameCommit rootCommit = root.commit;
                // Null when the path is missing at this commit or names something other than a
                // blob.
                TextSource2 rootBlobId = findBlobId(rootCommit, rootPath, treeWalk);

                if (rootBlobId != null) {
                    // just a change at 'commit' and maybe merge
                    AnnotateDiffer tracker = new AnnotateDiffer(root.graph, repository, cache);

                    // walk down the history until there was a change at origin
                    while (rootCommit != null) {
                        UnixPath originPath = Assertions.checkNotNull(rootPath);
                        TextSource2 originBlobId = Assertions.checkNotNull(rootBlobId);
                        // resolveOrigin skips commits whose blob at the path is unchanged. It
                        // returns the next commit that changed, created or renamed the file, with
                        // its predecessor if there is one.
                        BlameStep step = resolveOrigin(rootCommit, originPath, originBlobId, visitedRevision, treeWalk, walk, renameFinder);
                        BlameCommit commit = step.commit;
                        if (log.isDebugEnabled()) {
                            if (commit.getParents().length <= 1) {
                                if (step.parent == null) {
                                    // creation
                                    log.debug("  First commit (either creation or fork point) at " + commit.getCommitKey() + " (path=" + step.path + ";previousPath=" + step.parentPath + ")");
                                } else {
                                    // simple change
                                    log.debug("  Change at " + commit.getCommitKey() + " (path=" + step.path + ";previousPath=" + step.parentPath + ")");
                                }
                            } else {
                                // merge
                                log.debug("  Merge at " + commit.getCommitKey() + " (path=" + step.path + ";previousPath=" + step.parentPath + ")");
                            }
                        }

                        TextSource2 revision = commit.getCommitKey();
                        // Every step resolveOrigin returns carries the followed blob as its own
                        // blob id, because skipped commits are only passed through on an equal
                        // blob id.
                        Assertions.check(originBlobId.equals(step.blobId));
                        UnixPath resultPath = step.path;

                        // create node in graph for origin
                        RevisionEntry node = tracker.annotate(commit, resultPath);
                        
                        // connect everything
                        BlameMapEntry target = revisionMap.get(revision);
                        // If another root already annotated this commit at the same path, this
                        // root joins it and stops. With a different path, such as after a rename,
                        // the walk continues and the map entry is replaced by this root's entry.
                        if (target != null) {
                            RevisionEntry sourceNode = Assertions.checkNotNull(target.node);
                            UnixPath sourcePath = sourceNode.getFile();
                            if (Objects.equals(sourcePath, resultPath)) {
                                // connect entry to another root and stop walking down the commits
                                if (log.isDebugEnabled())
                                    log.debug("    Connecting " + commit + " to " + target);
                                // The link keeps the other root and its node, so attributions can
                                // be copied from it once that node is finished.
                                root.connection = new BlameLink(target.root, commit, resultPath, sourceNode, null);
                                break;
                            }
                            else
                                if (log.isDebugEnabled())
                                    log.debug("    Not connecting " + commit + " to " + target + " as path is different: connected=" + sourcePath + ", current=" + resultPath);
                        }
                        
                        revisionMap.put(revision, new BlameMapEntry(root, node, null));
                        BlameCommit[] origins = commit.getParents();
                        // Parent 0 stays on this root. Each further parent starts a merge root
                        // linked to this commit's node, at the path that rename detection finds in
                        // that parent, or else at the same path.
                        if (origins.length > 1) { // merge
                            for (int i = 1; i < origins.length; i++) {
                                // Parents are parsed through the walk so that their trees are
                                // available for rename detection.
                                BlameCommit origin = (BlameCommit) walk.parseCommit(origins[i].getId());
                                
                                RenameCopyEntry entry = renameFinder.findRenameFor(origin.getTree(), commit.getTree(), resultPath);
                                UnixPath originRootPath = (entry != null ? entry.getPath() : resultPath);
                                BlameRoot originRoot = new BlameRoot(origin, originRootPath, new BlameLink(root, commit, resultPath, node, null), null);
                                log.debug("    Adding merge root " + originRoot + " (path=" + originRootPath + ")");

                                // add at the beginning so the merge root is processed next
                                pending.add(0, originRoot);
                                root.children.add(originRoot);
                                // rootsToMerge is also filled at the front, so the newest merge
                                // roots are merged back first.
                                rootsToMerge.add(0, originRoot);
                                total++;
                            }
                        }

                        // A null parent ends the walk: the file was created at this step or no
                        // predecessor was found.
                        rootCommit = step.parent;
                        rootPath = step.parentPath;
                        rootBlobId = step.parentBlob;

                        TaskCancelledException.throwIfCancelled(cancelToken);
                    }

                    // The binary check applies only to the start root, after its whole line of
                    // ancestry has been annotated.
                    if (root == startRoot)
                        if (tracker.isAllBinary())
                            throw new NorteRexException("Can't blame binary files.", "All revisions of " + path + " have binary content.");
                    
                    // fill attribution of root
                    BlameLink connected = root.connection;
                    // Boundaries are marked only when this root ended at a creation rather than
                    // joining another root.
                    tracker.markBoundaries(connected == null);

                    if (!root.graph.validate())
                        log.warn("Empty structure encountered for " + root.commit.getCommitKey());
                    
                    if (connected != null && isFinished(connected.root, connected.node))
                        // root is connected to another root which is already finished so just copy everything
                        copyFromConnected(root);

                    // This root now has a graph, so merge roots at the head of rootsToMerge may
                    // have become mergeable.
                    mergePending(rootsToMerge, "    ");

                    // logging
                    if (log.isDebugEnabled()) {
                        log.debug("  Processed " + root.commit + ", finished nodes:");
                        for (RevisionEntry node : (List<RevisionEntry>) root.graph.getItems())
                            if (isFinished(root, node))
                                log.debug("    " + node.getKey() + " is finished node.");
                    }
                } else {
                    // the file does not exist at this root
                    if (root.parentLink == null)
                        throw new NorteRexException("File '" + root.path + "' not found");
                    
                    // The root keeps its empty graph, and mergePending still tries to merge it
                    // back into its parent node.
                    mergePending(rootsToMerge, "  ");
                }
                
                // progressing
                count++;
            }
            // After the last root, everything left must merge now. Any root still waiting is
            // reported in the exception text.
            mergePending(rootsToMerge, "  ");
            if (!rootsToMerge.isEmpty())
                throw new RegistrationException(rootsToMerge.toString());
        } catch (IOException e) {
            throw new NorteRexException(e);
        }

        // The graph is dumped before it is returned.
        BlameOutputDumper.dump(startRoot.graph);
        return startRoot.graph;
    }

    /**
     * Merges roots from the head of mergeRoots back into their parent nodes and stops at the first
     * root that can't be merged yet. That is a root with no graph yet, or one joined to a node
     * that still has lines without a commit. Merged roots are removed from the head only after
     * their transfer succeeds.
     */
    private void mergePending(List<BlameRoot> mergeRoots, String prefix)
            throws IOException
    {
        while (mergeRoots.size() > 0) {
            BlameRoot root = mergeRoots.get(0);
            log.debug(prefix + "Trying to merge " + root);
            
            if (root.graph == null) { // merge root that is not yet processed itself
                log.debug(prefix + "Has no structure.");
                break;
            }

            // see if root is connected to something and if it is finished
            BlameLink connected = root.connection;
            // The joined node still has lines without a commit, so this root waits. With debug
            // logging on, the first such line is logged.
            if (connected != null && !isFinished(connected.root, connected.node)) {  // not finished yet
                if (log.isDebugEnabled()) {
                    log.debug(prefix + "  Is not finished (connected.root=" + connected.root + ";connected.revision=" + connected.node + ")");
                    var structureNode = root.graph.getNode(connected.node);
                    for (int i = 0; i < structureNode.getLineCount(); i++) {
                        AnnotateLine line = structureNode.getLine(i);
                        if (line.getCommit() == null) {
                            log.debug(prefix + "    " + line.toString() + " has no revision");
                            break;
                        }
                    }
                }
                break;
            } else {
                log.debug(prefix + "Merging root-to-merge " + root);
            }

            FileLineMapping mapping;
            // The mapping relates the parent link's commit and path to this root's commit and
            // path. When the root joined another root, the connection's commit and path are passed
            // as well.
            if (connected != null) {
                // copy everything that was filled in connected to it's parent
                copyFromConnected(root);
                mapping = FileLineMapping.compute(
                        Assertions.checkNotNull(root.parentLink).commit, Assertions.checkNotNull(root.parentLink).path,
                        root.commit, root.path,
                        root.connection.commit, root.connection.path,
                        repository);
            } else {
                // update attribution in root
                mapping = FileLineMapping.compute(
                        Assertions.checkNotNull(root.parentLink).commit, Assertions.checkNotNull(root.parentLink).path,
                        root.commit, root.path,
                        null, null,
                        repository);
            }

            // With no mapping, the parent node's unattributed lines take the parent node's own
            // commit. Otherwise the root's last revision must be fully attributed before its lines
            // are transferred.
            if (mapping == null)
                fillUnmatched(root);
            else {
                if (!isFinished(root, lastRevision(root))) {
                    dumpState(root);
                    throw new RegistrationException();
                }
                
                applyTransform(root, mapping);
            }

            // no need to go into root again as it is already processed
            mergeRoots.remove(0);
        }
    }

    /**
     * Called for a merge root whose commit another root already walked. Its parent link's commit
     * must be in revisionMap. The node just before the merge node in the parent graph must be
     * finished, or the state is dumped and RegistrationException is thrown. Every unattributed
     * line of the merge node is then given the merge node itself.
     */
    private static void linkRootToMerge(BlameRoot root, Map<TextSource2, BlameMapEntry> revisionMap) {
        BlameLink parentLink = Assertions.checkNotNull(root.parentLink);
        BlameRoot parentRoot = parentLink.root;
        RevisionEntry parentNode = Assertions.checkNotNull(revisionMap.get(parentLink.commit.getCommitKey())).node;

        // connect to the root of the entry that should be finished already
        // apply everything up to this point to force finished state
        CommitGraph2 parentGraph = parentRoot.graph;
        List<RevisionEntry> structure = parentGraph.getItems();
        int index = structure.indexOf(parentNode);
        // At index 0 there is no earlier node, so no check is needed.
        if (index > 0)
            // have either to be at the first item or right after a finished item as all items before the current item which are not sub-tasks ended should be finished
            if (!isFinished(parentRoot, structure.get(index - 1))) {
                dumpState(root);
                throw new RegistrationException();
            }

        // force item to be finished
        AnnotateLines parentStructure = parentGraph.getNode(parentNode);
        for (int i = 0; i < parentStructure.getLineCount(); i++) {
            AnnotateLine line = parentStructure.getLine(i);
            if (line.getCommit() == null)
                line.setCommit(parentNode);
        }

        Assertions.check(isFinished(parentRoot, parentNode));
    }

    /**
     * The graph must be non-empty. This first item is the node that copyFromConnected fills.
     */
    private static RevisionEntry firstRevision(BlameRoot root) {
        List<RevisionEntry> structure = root.graph.getItems();
        return structure.get(0);
    }

    /**
     * Returns the last item of the root's graph. mergePending requires it to be finished, and
     * applyTransform reads the root's lines from it.
     */
    @NotNull
    private static RevisionEntry lastRevision(BlameRoot root) {
        List<RevisionEntry> structure = root.graph.getItems();
        return structure.get(structure.size() - 1);
    }

    /**
     * Follows history from commit while the blob at path stays the same. Parents are tried in
     * order, and the first one holding identical content, possibly under a rename source path,
     * becomes the new commit before the loop restarts. A step without a parent that comes from a
     * non-last parent is skipped. For example, in a two-parent merge where parent 0 lacks the
     * file, parent 1 is tried next.
     */
    @NotNull
    private static BlameStep resolveOrigin(BlameCommit commit, UnixPath path, TextSource2 blobId, Set<TextSource2> visitedRevision, TreeWalk treeWalk, RevWalk revWalk, RenameFinder renameFinder)
            throws IOException
    {
        for (;;) {
            BlameCommit[] parents = commit.getParents();

            // check for creation
            if (parents.length == 0) {
                BlameStep step = BlameStep.of(commit, path, blobId);
                return step;
            }

            // merge or change
            BlameCommit firstParent = (BlameCommit) revWalk.parseCommit(parents[0].getId());

            for (int i = 0; i < parents.length; i++) {
                BlameCommit parent = (BlameCommit )revWalk.parseCommit(parents[i].getId());

                AttributeResult result = stepToParent(commit, path, parent, blobId, treeWalk, renameFinder);
                BlameStep item = (BlameStep) result.getFirst();
                if (item != null) {
                    if (item.parent == null && i < parents.length - 1)
                        continue;

                    visitedRevision.add(firstParent.getCommitKey());
                    return item;
                }

                commit = (BlameCommit) result.getSecond();
                path = (UnixPath) result.getThird();

                
                // Commits passed through are marked visited, so a later root starting at one of
                // them takes the already-reached branch in computeBlame.
                visitedRevision.add(parent.getCommitKey());
                break;
            }
        }
    }

    /**
     * Compares the file in parent with currentId at path. The first element is either a BlameStep,
     * which ends the search, or null, in which case the second and third give the parent and path
     * to continue from. Continuing happens only when the parent holds the identical blob and has
     * parents itself. A parentless parent with the same content yields a creation step at the
     * parent instead.
     */
    @NotNull
    private static AttributeResult stepToParent(BlameCommit current, UnixPath path, BlameCommit parent, TextSource2 currentId, TreeWalk treeWalk, RenameFinder renameFinder)
            throws IOException
    {
        TextSource2 parentId = findBlobId(parent, path, treeWalk);
        BlameCommit[] grandParents = parent.getParents();

        // simplest case, id's are the same
        if (currentId.equals(parentId)) {
            if (grandParents.length > 0) {
                AttributeResult result = new AttributeResult(null, parent, path);
                return result;
            }

            AttributeResult result = new AttributeResult(BlameStep.of(parent, path, parentId), null, null);
            return result;
        }

        // id's are not equal, possible rename
        if (parentId != null) {
            // rename is not possible as there is something at index path!
            AttributeResult result = new AttributeResult(BlameStep.of(current, path, currentId, parent, path, parentId), null, null);
            return result;
        }

        // simple rename is possible
        RenameCopyEntry diff = renameFinder.findRenameFor(parent.getTree(), current.getTree(), path);

        // check for change or rename or move
        if (diff == null) { // no rename
            // The path is absent in the parent and has no rename source, so the file was created
            // at current.
            AttributeResult result = new AttributeResult(BlameStep.of(current, path, currentId), null, null);
            return result;
        }   // rename or move

        // check if the current blob matches the blob that was in the parent with some previous name
        UnixPath parentPath = diff.getPath();
        TextSource2 parentBlobId = findBlobId(parent, parentPath, treeWalk);
        // A rename source reported by the finder is expected to exist in the parent tree.
        Assertions.checkNotNull(parentBlobId);

        if (!currentId.equals(parentBlobId)) {
            // file got changed and renamed at the same time
            AttributeResult result = new AttributeResult(BlameStep.of(current, path, currentId, parent, parentPath, parentBlobId), null, null);
            return result;
        }

        // simple file rename without changes
        if (grandParents.length == 0) {
            AttributeResult result = new AttributeResult(BlameStep.of(parent, parentPath, parentBlobId), null, null);
            return result;
        }
        else {
            AttributeResult result = new AttributeResult(null, parent, parentPath);
            return result;
        }
    }

    /**
     * Resets the shared TreeWalk onto commit's tree and looks up path. Returns null when the path
     * is absent or when its entry is not a blob, such as a directory.
     */
    @Nullable
    private static TextSource2 findBlobId(BlameCommit commit, UnixPath path, TreeWalk treeWalk)
            throws IOException
    {
        PathFilter filter = PathFilter.create(path.withoutLeadingSlash());
        MutableObjectId blobId = new MutableObjectId();
        treeWalk.setFilter(filter);
        treeWalk.reset(commit.getTree());
        while (treeWalk.next()) {
            // isDone holds once the walk sits exactly on the filtered path.
            if (filter.isDone(treeWalk)) {
                if (treeWalk.getFileMode(0).getObjectType() != Constants.OBJ_BLOB)
                    return null;

                treeWalk.getObjectId(blobId, 0);
                TextSource2 result = ObjectIds.wrapId(blobId.toObjectId());
                if (result != null) {
                    return result;
                }
                return null;
            }

            // The filter only lets through trees on the way to path, so only ancestors of path are
            // entered.
            if (treeWalk.isSubtree())
                treeWalk.enterSubtree();
        }
        return null;
    }

    /**
     * Fills each unattributed line of the root's first revision from the joined node's line at the
     * same index; lines already set are kept. Both nodes must have the same line count, and the
     * joined node must be finished.
     */
    private static void copyFromConnected(BlameRoot root) {
        BlameLink link = root.connection;

        AnnotateLines target = root.graph.getNode(firstRevision(root));
        AnnotateLines copy = link.root.graph.getNode(link.node);
        Assertions.check(target.getLineCount() == copy.getLineCount());
        Assertions.check(isFinished(link.root, link.node));
        for (int i = 0; i < target.getLineCount(); i++) {
            AnnotateLine line = target.getLine(i);
            AnnotateLine copyLine = copy.getLine(i);
            if (line.getCommit() == null) {
                line.setCommit(copyLine.getCommit());
            }
        }
    }

    /**
     * True when every line of node has a commit; a node with zero lines counts as finished.
     */
    private static boolean isFinished(BlameRoot root, RevisionEntry node) {
        AnnotateLines structure = root.graph.getNode(node);
        for (int i = 0; i < structure.getLineCount(); i++) {
            AnnotateLine line = structure.getLine(i);
            if (line.getCommit() == null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Moves attribution from a finished merge root into the merge node it hangs off. Each
     * unattributed line i of that node is mapped to a line of the root's last revision. With no
     * mapped line, the node's own commit is used. If the mapped line matches, its commit is copied
     * and the node is recorded as filter commit. Otherwise the line stays unattributed.
     */
    private static void applyTransform(BlameRoot root, @NotNull FileLineMapping transform) {
        // structure that gets filled
        BlameLink parentLink = Assertions.checkNotNull(root.parentLink);
        CommitGraph2 parentGraph = parentLink.root.graph;
        RevisionEntry parentNode = parentLink.node;
        AnnotateLines parentStructure = Assertions.checkNotNull(parentGraph.getNode(parentNode));

        // structure that got processed
        AnnotateLines structure = Assertions.checkNotNull(root.graph.getNode(lastRevision(root)));

        for (int i = 0; i < parentStructure.getLineCount(); i++) {
            AnnotateLine line = parentStructure.getLine(i);

            if (line.getCommit() == null) {
                // line is not yet filled
                Integer transformVal = transform.mapLine(i);
                if (transformVal == null) {
                    log.warn("Could not transform " + i + " from " + parentLink.commit.getCommitKey() + " to " + root.commit.getCommitKey());
                    line.setCommit(parentStructure.getCommit());
                } else {
                    int targetIndex = (int)transformVal;
                    Assertions.check(targetIndex <= structure.getLineCount());
                    if (targetIndex == structure.getLineCount()) {
                        // index past the end: take the last line
                        targetIndex--;
                    }

                    AnnotateLine target = structure.getLine(targetIndex);
                    if (AnnotateLine.matches(line, target)) {
                        line.setCommit(target.getCommit());
                        line.setFilterCommit(parentLink.node);
                    }
                }
            }
        }
    }

    /**
     * Used when no line mapping exists: every unattributed line of the merge node gets that node's
     * own commit, so the merge itself is blamed.
     */
    private static void fillUnmatched(BlameRoot root) {
        // fill current structure with attributes from parent
        BlameLink parentLink = Assertions.checkNotNull(root.parentLink);
        RevisionEntry parentNode = parentLink.node;
        AnnotateLines oldStructure = parentLink.root.graph.getNode(parentNode);
        oldStructure = Assertions.checkNotNull(oldStructure);

        for (int i = 0; i < oldStructure.getLineCount(); i++) {
            AnnotateLine line = oldStructure.getLine(i);
            if (line.getCommit() == null)
                line.setCommit(oldStructure.getCommit());
        }

    }

    /**
     * Climbs parent links to the topmost root and logs the whole root tree at info level.
     */
    private static void dumpState(BlameRoot root) {
        log.info("State");
        while (root.parentLink != null)
            root = root.parentLink.root;

        dumpNode(root, 0);
    }

    /**
     * Logs one root's commit and revision count, or that it has no graph yet. Then each revision
     * is logged with "*" if finished or "-" if not, followed by the child roots attached to it,
     * indented four more spaces. A trailing "..." line shows the node and root it joined.
     */
    private static void dumpNode(BlameRoot root, int indent) {
        StringBuilder sb = new StringBuilder();
        sb.append(TextUtils.padEnd("", indent, ' '));
        sb.append("<");
        sb.append(root.commit.getCommitKey());
        sb.append("> ");

        CommitGraph2 graph = root.graph;
        if (graph == null)
            sb.append("not yet processed");
        else {
            sb.append(root.graph.getItems().size());
            sb.append(" revisions");
        }

        log.info(sb.toString());

        if (graph == null)
            return;

        List<RevisionEntry> nodes = new ArrayList<>(graph.getItems());
        if (graph.isFrozen())
            CollectionUtils.reversed(nodes);

        for (RevisionEntry node : nodes) {
            TextSource2 revision = node.getKey();
            boolean finished = isFinished(root, node);

            sb = new StringBuilder();
            sb.append(TextUtils.padEnd("", indent, ' '));
            sb.append(finished ? "*" : "-");

            sb.append(revision);
            log.info(sb.toString());

            // dump all subtasks
            for (BlameRoot kid : root.children) {
                BlameLink parentLink = Assertions.checkNotNull(kid.parentLink);

                if (parentLink.root == root && parentLink.node.equals(node))
                    dumpNode(kid, indent + 4);
            }
        }

        BlameLink connected = root.connection;
        if (connected != null)
            log.info(TextUtils.padEnd("", indent, ' ') + "...  " + connected.node + "@" + connected.root);
    }
    //endregion Methods
}
