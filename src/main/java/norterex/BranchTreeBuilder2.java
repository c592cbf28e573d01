/*
 * Rebuilds a Git tree view for an SVN branch so that callers can walk it level by level. Two
 * stacks grow together: one holds the tree nodes and the other holds the name of each level. A
 * replay method builds the root first. replayBetween resets the stacks and starts from the commit
 * the source branch holds, replayToPath also descends to a path, and replayRoot pushes a fresh
 * root. Callers then balance pushPath and popPath; popPath writes the child's object id back into
 * the parent's entry. Each root gets a new PropertiesManager whose providers depend on the
 * constructor flags, pendingCallback and strict, so those setters must run before the replay they
 * should affect.
 */
package norterex;

import java.util.Collections;
import java.util.Iterator;
import java.util.Stack;

import org.eclipse.jgit.lib.ObjectId;

public class BranchTreeBuilder2 {

    /**
     * Handler built with the most recent root. Each new root replaces it, and finish clears its
     * cache.
     */
    private PropertiesManager currentHandler;
    /**
     * Kept the same size as pathStack by every push, pop and clear here, so index i holds the node
     * and the name of the same level; index 0 is the root, whose name is empty.
     */
    private final Stack nodeStack;
    private final Stack pathStack;

    private final GitSvnRepository repository;
    /**
     * Passed to each new handler as its enabled flag. Changing it later leaves handlers that were
     * already built untouched.
     */
    private boolean strict;
    private final SvnRemote remote;
    private final boolean ignoreExternals;
    private final boolean followCopies;
    private final boolean detectRenames;
    private final boolean checkMerges;
    /**
     * Read only while a handler is being configured. Null leaves the handler's settings as they
     * were.
     */
    private PropertyRuleSet pendingCallback;
    private final EditFlag options;

    public BranchTreeBuilder2(GitSvnRepository repository, SvnRemote remote, EditFlag options,
                              boolean ignoreExternals, boolean followCopies, boolean detectRenames, boolean checkMerges) {
        this.repository = repository;
        this.remote = remote;
        this.options = options;
        this.ignoreExternals = ignoreExternals;
        this.followCopies = followCopies;
        this.detectRenames = detectRenames;
        this.checkMerges = checkMerges;

        this.nodeStack = new Stack();
        this.pathStack = new Stack();
    }

    public boolean isAtRoot() {
        // True when only the root is on the stack.
        return depth() == 1;
    }

    public Element currentNode() {
        return ((Element) nodeStack.peek());
    }

    public Element parentNode() {
        Diagnostics.assertTrue(nodeStack.size() > 0);
        // At the root, the root itself is returned. For example, with root, a and b on the stack
        // the size is 3, so index 1 gives node a.
        return nodeStack.size() == 1 ? (Element) nodeStack.peek() : (Element) nodeStack.get(nodeStack.size() - 2);
    }

    public void setPendingCallback(PropertyRuleSet callback) {
        this.pendingCallback = callback;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public Element replayBetween(BranchBinding target, long targetRevision, BranchBinding source, long sourceRevision) {
        RevisionHistory revisions = remote.getBranch(source.getRemoteRef());
        // The commit is looked up in the source branch's revision history relative to the target.
        // A null result makes replayTree push an empty root with no base tree.
        CommitHash commitId = RevisionTrackingEditor.findCopyFrom(repository, remote, revisions, target, targetRevision, source,
                sourceRevision);
        replayTree(commitId, target, targetRevision, source, sourceRevision);

        Element result = (Element) nodeStack.peek();
        result.prepare();
        return result;
    }

    public Element replayToPath(BranchBinding target, long revision1, String targetPath, long revision2) {
        try {
            // The binding that owns targetPath decides which branch is replayed and which prefix
            // is stripped before descending.
            BranchBinding sourceBranch = remote.getRemote().getBranchSpec().findRemoteBinding(targetPath);
            if (sourceBranch == null)
                throw new GitException("Cannot compute branch binding for " + targetPath + " for remote " + remote.getRemoteId());
            Element branchRoot = replayBetween(target, revision1, sourceBranch, revision2);
            // Descends one level per remaining segment. For example, two segments leave depth 3
            // and return the deepest node.
            for (String s : (Iterable<String>) PathUtils3.getSegments(sourceBranch.stripLocalPrefix(targetPath)))
                branchRoot = pushPath(s);

            branchRoot.prepare();
            return branchRoot;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public Element replayRoot(BranchBinding branch, long oldRevision, BranchBinding newBranch, long newRevision) {
        // Unlike replayBetween, nothing is cleared here: the new root is pushed on top of whatever
        // the stacks already hold.
        pushRootNode(branch, oldRevision, newBranch, newRevision);
        Element result = (Element) nodeStack.peek();
        result.prepare();
        return result;
    }

    public Element pushPath(String s) {
        Element currentNode = (Element) nodeStack.peek();
        // The name is recorded on the current node, and that node's state is cleared when its
        // entry is expanded. Only then is its next node pushed together with the name.
        currentNode.setPath(s);
        if (currentNode.getEntry().isExpanded()) {
            currentNode.clearState();
        }

        Element result = currentNode.getNext();
        nodeStack.push(result);
        pathStack.push(s);

        return result;
    }

    public void popPath() {
        // Requires a depth above 1. At the root, this pop empties nodeStack and the peek below
        // throws EmptyStackException.
        String oldName = (String) pathStack.pop();
        Element currentNode = (Element) nodeStack.pop();
        CommitHash objectId = currentNode.getObjectId();
        // The parent's entry takes the popped node's object id and the popped name, and is then
        // stored back on the parent.
        GitTreeEntry currentEntry = ((Element) nodeStack.peek()).getEntry();
        currentEntry.setCommit(objectId);
        currentEntry.setName(oldName);
        ((Element) nodeStack.peek()).setEntry(currentEntry);
    }

    public String currentPath() {
        StringBuilder sb = new StringBuilder();
        // Joins the names with slashes. For example, "", src and main give "/src/main/"; trimming
        // both ends yields src/main, and the root alone yields an empty string.
        for (Iterator it = pathStack.iterator(); it.hasNext(); ) {
            sb.append((String) it.next());
            sb.append('/');
        }
        if (sb.length() > 0)
            sb.deleteCharAt(sb.length() - 1);

        if (sb.length() > 0 && sb.charAt(0) == '/')
            sb.deleteCharAt(0);

        return sb.toString();
    }

    public int depth() {
        return nodeStack.size();
    }

    public void finish() {
        // Does nothing when no root has been built yet.
        if (currentHandler != null)
            currentHandler.clearCache();
    }

    private void replayTree(CommitHash commitId, BranchBinding previous, long previousRev,
                            BranchBinding current, long revision) {
        // Both stacks are reset here.
        nodeStack.clear();
        pathStack.clear();
        // A null commit means there is no tree to start from, so an empty root is pushed instead.
        if (commitId != null) {
            ObjectId treeId = repository.getCommit(commitId).getTree();
            replayCommit(treeId, previous, previousRev, current, revision);
        } else {
            pushRootNode(previous, previousRev, current, revision);
        }
    }

    private void pushRootNode(BranchBinding oldBranch, long oldRevision, BranchBinding newBranch, long newRevision) {
        // The root cursor comes from the repository rather than from a commit tree. The pushed
        // name is empty so that currentPath stays relative.
        Element rootNode = TreePropertyCursor.forRepository(repository);
        currentHandler = createHandler(oldBranch, oldRevision, newBranch, newRevision, options);
        PrefixedNode curNode = new PrefixedNode(rootNode, currentHandler, "", true);
        nodeStack.push(curNode);
        pathStack.push("");
    }

    /**
     * Differs from createDiffHandler only in the pair passed as new: here the old branch and
     * revision stand in for both old and new.
     */
    private PropertiesManager createHandler(BranchBinding oldBranch, long oldRevision, BranchBinding newBranch, long newRevision,
                                            EditFlag options) {

        currentHandler = new PropertiesManager(repository, remote, Collections.emptyList(), newBranch, newRevision);
        return currentHandler = configureHandler(oldBranch, oldRevision, oldBranch, oldRevision, options, currentHandler);
    }

    private PropertiesManager createDiffHandler(BranchBinding oldBranch, long oldRevision, BranchBinding newBranch, long newRevision,
                                                EditFlag options) {

        currentHandler = new PropertiesManager(repository, remote, Collections.emptyList(), newBranch, newRevision);
        return currentHandler = configureHandler(oldBranch, oldRevision, newBranch, newRevision, options, currentHandler);
    }

    private PropertiesManager configureHandler(BranchBinding oldBranch, long oldRevision, BranchBinding newBranch, long newRevision, EditFlag options, PropertiesManager handler) {
        // Three providers are always registered, in this order. The rest depend on the constructor
        // flags and on whether the repository has a tag index.
        handler.addProvider(new SubmoduleHandler());
        handler.addProvider(new ExecutableBitHandler());
        handler.addProvider(new SvnSymlinkHandler(repository, remote, oldRevision, oldBranch, newRevision));
        if (ignoreExternals)
            handler.addProvider(new SvnIgnoreHandler(repository, oldBranch, options));

        if (followCopies)
            handler.addProvider(new GitSvnExternalsHandler(repository, remote, oldBranch));

        if (detectRenames)
            handler.addProvider(new EolPropertyManager(repository, handler.getPropertyTable(), oldBranch, options));

        // This provider receives the handler's provider list, so it is registered after the
        // providers added above it.
        if (checkMerges)
            handler.addProvider(new SvnPropertyHandler(repository, handler.getPropertyTable(),
                    handler.getProviders(), oldBranch, options));

        if (repository.getTagIndex() != null)
            handler.addProvider(new ObjectStoreWriter(repository, handler.getPropertyTable(),
                    oldBranch, options));

        if (pendingCallback != null)
            handler.setSettings(pendingCallback);
        // Always applied, so a handler stays disabled unless setStrict(true) was called first.
        handler.setEnabled(strict);
        return handler;
    }

    private void replayCommit(ObjectId treeId, BranchBinding oldBranch, long oldRevision, BranchBinding newBranch, long newRevision) {

        // Without a tree, the result is the same as a fresh root.
        if (treeId == null) {
            pushRootNode(oldBranch, oldRevision, newBranch, newRevision);
        } else {
            // With a tree, the root walks the existing tree, and its handler is given distinct old
            // and new branches.
            TreePropertyCursor prev = new TreePropertyCursor(repository, CommitHash.fromNullableId(treeId));
            currentHandler = createDiffHandler(oldBranch, oldRevision, newBranch, newRevision, options);
            PrefixedNode root = new PrefixedNode(prev, currentHandler, "", true);
            nodeStack.push(root);
            pathStack.push("");
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown as is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(t) for flow
        // analysis.
        throw (T) thrown;
    }
}
