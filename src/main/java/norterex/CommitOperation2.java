/*
 * Rewrites the commits held in a SelectionModel onto new parents and then moves HEAD to the
 * queue's cursor. When the queue is already modified, execute commits the current index as the
 * replacement for the first queued commit. Otherwise it records HEAD as the cursor, hard-resets,
 * backs up the HEAD reflog and pins the queued commits. processQueue then rebuilds each commit
 * after its parents, taking replacement parents from queue.getNext. Reflog entries on HEAD keep
 * every involved commit safe from gc, and the reflog backup is synced back at the end or on
 * rollback.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;

import lombok.SneakyThrows;

public class CommitOperation2 extends AbstractCommand{
	/**
	 * Pending commits plus the cursor HEAD is moved to; every step shares it, and its getNext and
	 * getPrevious supply the rewritten counterparts used as new parents.
	 */
	private final SelectionModel queue;
	private final MergeHandler indexUpdater;
	/**
	 * When true, skips the hard reset, reflog backup and restore, gc pinning and work-tree
	 * checkout, and rewriteCommit reuses the original commit's tree instead of merging.
	 */
	private boolean skipBackup;
	/**
	 * When false, the queue is cleared after the first commit is handled, so processQueue and
	 * commitIndex stop after one step; setup turns it on.
	 */
	private boolean keepPending;
	private boolean resumed;
	private ListChangeListener state;
	/**
	 * Result of copying the HEAD reflog aside, handed back to syncObjectFile on restore.
	 */
	private boolean savedReflog;

	public CommitOperation2(@NotNull GitSvnRepository repo, @NotNull SelectionModel queue, @NotNull MergeHandler indexUpdater) {
		super(repo);
		this.indexUpdater = indexUpdater;
		this.queue = queue;
		state = ListChangeListener.NONE;
	}
	  
	@Override
	protected void execute(ProgressListener2 monitor) {
		 // A resumed run only undoes: it restores the reflog and moves HEAD to the cursor.
		 if (resumed) {
		      rollback();
		      return;
		 }
		 repository.requireRef(GitRef.HEAD);
		 try {
		      // With a modified queue, the current index is committed as the replacement for the
		      // first queued commit instead of starting from HEAD.
		      if (this.queue.isModified()) {
		        commitIndex();
		      }
		      else
		      {
		        RefOrCommitId four = repository.findRef(GitRef.HEAD);
		        // The cursor starts as the current HEAD; updateHeadRef later moves HEAD to
		        // whatever the cursor then holds.
		        this.queue.setCursor(four);
		        if (!this.skipBackup)
		          indexUpdater.resetHard(repository);
		        backupReflog();
		        markRewrites();
		        // Only pinned when HEAD resolves to a commit id rather than a ref.
		        if (four.isCommit())
		          preventGc(four.getCommitId());
		      }
		      state.onAdded(queue);
		      // Commits are rebuilt before HEAD moves to the cursor, and restoreReflog runs only
		      // after the HEAD update.
		      processQueue();
		      updateHeadRef();
		      state.onRemoved(queue);
		      restoreReflog();
		      queue.reset();
		    }
		    finally {
		      // Runs even when a step threw, so cached repository state matches the refs and index
		      // written so far.
		      if ((this.keepPending) || (!this.queue.isModified()))
		        repository.reopenRepository();
		    } 
	}

	@Override
	protected void prepare() {
	}
	
	@NotNull
	  public SelectionModel getQueue()
	  {
	    return this.queue;
	  }

	  public void setSkipBackup(boolean skipBackup)
	  {
	    this.skipBackup = skipBackup;
	  }

	  public void setKeepPending(boolean keepPending)
	  {
	    this.keepPending = keepPending;
	  }

	  public void setState(@NotNull ListChangeListener state)
	  {
	    this.state = state;
	  }

	  /**
	   * The index as the run left it: moving the work tree to the rewritten head leaves conflict
	   * entries there when it clashes with local changes.
	   */
	  @NotNull
	  @SneakyThrows
	  public DirCacheIndex getResult()
	  {
	    Repository repo = repository.getRepository();
	    DirCache dirCache = new DirCache(repo.getIndexFile(), repo.getFS());
	    try {
	      dirCache.read();
	    }
	    catch (IOException ioe) {
	      throw GitException.wrap(ioe);
	    }
	    return DirCacheIndex.wrap(dirCache);
	  }

	  private void backupReflog()
	  {
	    if (this.skipBackup) {
	      return;
	    }
	    // Taken before markRewrites and preventGc append their pinning entries to the HEAD reflog.
	    this.savedReflog = GitUtils.copyObjectTo(repository, GitRef.HEAD, "reflog.HEAD.backup");
	  }

	  private void restoreReflog()
	  {
	    if (this.skipBackup) {
	      return;
	    }
	    // Syncs the HEAD reflog with the backup using the saved copy result; reopening makes the
	    // repository reread it.
	    GitUtils.syncObjectFile(repository, GitRef.HEAD, "reflog.HEAD.backup", this.savedReflog);
	    repository.reopenRepository();
	  }

	  @SneakyThrows
	  private void updateHeadRef()
	  {
	    RefOrCommitId cursor = this.queue.getCursor();
	    if (cursor == null) {
	      return;
	    }
	    try {
	      if (false) throw (IOException) null;
	      // indexUpdater checks out the cursor before HEAD is pointed at it; with skipBackup only
	      // the ref moves.
	      if (!this.skipBackup) {
	        indexUpdater.checkoutRef(repository, cursor, true);
	      }
	      RefUpdater.applyChange(repository, GitRef.HEAD, cursor);
	      repository.reopenRepository();
	    } catch (IOException ioe) {
	      throw GitException.wrap(ioe);
	    }
	  }

	  private void rollback()
	  {
	    // Order: the reflog comes back first, the listener is told, and the queue is reset before
	    // HEAD returns to the cursor.
	    restoreReflog();
	    state.onChanged(queue);
	    queue.reset();
	    updateHeadRef();
	  }

	  @SneakyThrows
	  private void commitIndex() {
	    CommitHash indexTree;
	    try {
	      // Fails with a GitException while the index has unmerged paths.
	      indexTree = writeIndexTree();
	    }
	    catch (IOException ioe) {
	      throw GitException.wrap(ioe);
	    }
	    CommitHash lastPick = this.queue.first();
	    RevCommit commit = repository.getCommit(lastPick);
	    ObjectId[] parentIds = new ObjectId[commit.getParentCount()];

	    int i = 0;
	    // Each parent is swapped for its rewritten commit when the queue has one; parents [A, B]
	    // with only A rewritten to A2 give [A2, B].
	    for (RevCommit rpc : commit.getParents()) {
	      CommitHash rpn = this.queue.getNext(CommitHash.fromNullableId(rpc));
	      parentIds[(i++)] = (rpn != null ? rpn.getObjectId() : rpc);
	    }

	    recordRewrite(lastPick, commit, parentIds, indexTree);

	    if (!(this.keepPending))
	      queue.clear();
	  }

	  private CommitHash writeIndexTree() throws IOException, GitException
	  {
	    Repository repo = repository.getRepository();
	    DirCache dirCache = new DirCache(repo.getIndexFile(), repo.getFS());
	    dirCache.read();
	    if (dirCache.hasUnmergedPaths())
	      throw new GitException("Unable to proceed: you should resolve conflict first");

	    ObjectInserter oi = repo.newObjectInserter();
	    ObjectId treeId;
	    try {
	      treeId = dirCache.writeTree(oi);
	    } finally {
	      oi.close();
	    }
	    return CommitHash.fromNullableId(treeId);
	  }

	  @Override
	  protected void setup()
	  {
	    setSkipBackup(false);
	    setKeepPending(true);
	    this.resumed = false;
	    setState(ListChangeListener.NONE);
	  }
	  
	  private void processQueue() {
	    // A commit leaves the queue only in a pass where none of its parents had to be added, and
	    // only then is it rewritten.
	    while (!this.queue.isEmpty()) {
	      CommitHash lastPick = this.queue.first();
	      // Pinned before any rewrite, so a failure midway still leaves it referenced from the
	      // reflog.
	      preventGc(lastPick);
	      RevCommit commit = repository.getCommit(lastPick);
	      RevCommit[] parents = commit.getParents();
	      // parents not yet queued are processed before this commit
	      boolean found = false;
	      for (RevCommit rpc : parents)
	      {
	        CommitHash nch = CommitHash.fromNullableId(rpc);
	        if (this.queue.contains(nch))
	          continue;
	        this.queue.add(nch);
	        found = true;
	      }
	      if (!(found))
	      {
	        // A commit without parents can only be based on the previous queue entry.
	        if (parents.length > 0)
	          rewriteParents(commit, parents);
	        else {
	          rewriteRoot(commit);
	        }
	        this.queue.remove(lastPick);
	      }
	      if (!(this.keepPending))
	        queue.clear();
	    }
	  }

	  private void rewriteParents(@NotNull RevCommit commit, @NotNull RevCommit[] parents){
	    // Later merge parents that canMerge accepts are dropped, so newParents follows the
	    // filtered array.
	    parents = filterParents(commit, parents);
	    ObjectId[] newParents = new ObjectId[parents.length];
	    boolean simpleRewrite = true;
	    for (int i = 0; i < parents.length; i++) {
	      RevCommit rc = parents[i];
	      CommitHash ch = CommitHash.fromNullableId(rc);
	      CommitHash nch = this.queue.getNext(ch);
	      if (nch != null) {
	        newParents[i] = nch.getObjectId();
	        simpleRewrite = false;
	      } else {
	        newParents[i] = rc;
	      }
	    }
	    // When no parent was rewritten, the commit stays as it is and no new object is written.
	    if (simpleRewrite)
	      return;
	    rewriteCommit(commit, parents, newParents);
	  }

	  private void rewriteRoot(@NotNull RevCommit commit){
	    CommitHash ch = CommitHash.fromNullableId(commit);
	    // A root with no previous queue entry is left unchanged.
	    CommitHash nch = this.queue.getPrevious(ch);
	    if (nch == null)
	      return;
	    Diagnostics.assertEquals(0, commit.getParentCount());
	    // The parentless copy is the source parent for the merge while the previous entry's commit
	    // becomes the real parent; root R with previous P yields a commit on top of P.
	    RevCommit fakeParent = rewriteWithEmptyTree(commit);
	    rewriteCommit(commit, new RevCommit[] { fakeParent }, 
	      new ObjectId[] { nch.getObjectId() });
	  }

	  @SneakyThrows
	  private void rewriteCommit(@NotNull RevCommit clientCommit, @NotNull RevCommit[] clientParents, @NotNull ObjectId[] actualParents){
	    // Freezing and clearing first makes this the last rewrite when keepPending is false;
	    // recordRewrite unfreezes.
	    if (!(this.keepPending)) {
	      queue.setFrozen(true);
	      queue.clear();
	    }
	    CommitHash hash;
	    try {
	      if (false) throw (GitException) null;
	      // With skipBackup the original tree is kept; otherwise CommitMerger builds the tree from
	      // the change between source and actual parents.
	      hash = this.skipBackup ? CommitHash.fromId(clientCommit.getTree()) : buildCommit(clientCommit, clientParents, actualParents);
	      Diagnostics.requireNotNull(hash);
	    } catch (ProcessFailedException gq) {
	      // A ProcessFailedException rolls back only when keepPending is true; IO and Git errors
	      // always roll back before propagating.
	      if (this.keepPending) {
	        rollback();
	      }
	      throw gq;
	    }
	    catch (IOException ioe) {
	      rollback();
	      throw GitException.wrap(ioe);
	    } catch (GitException gn) {
	      rollback();
	      throw gn;
	    }
	    CommitHash ch = CommitHash.fromId(clientCommit);
	    recordRewrite(ch, clientCommit, actualParents, hash);
	  }

	  private void recordRewrite(@NotNull CommitHash lastPick, @NotNull RevCommit rc, @NotNull ObjectId[] newParents, @NotNull CommitHash tree){
	    // The new commit keeps rc's metadata but takes the given tree and parents; insert pairs it
	    // with lastPick before both are removed, and unfreezing undoes rewriteCommit's freeze.
	    CommitHash nch = createCommitWithTree(rc, newParents, tree);
	    this.queue.insert(lastPick, nch);
	    this.queue.remove(lastPick);
	    this.queue.remove(nch);
	    this.queue.setFrozen(false);
	  }

	  @NotNull
	  private RevCommit[] filterParents(@NotNull RevCommit rc, @NotNull RevCommit[] parents){
	    // Only merges are filtered, and the first parent is always kept; [P0, P1, P2] with
	    // canMerge true for P1 gives [P0, P2].
	    if (parents.length <= 1) {
	      return parents;
	    }

	    List filtered = new ArrayList(1);
	    filtered.add(parents[0]);

	    for (int i = 1; i < parents.length; i++) {
	      RevCommit dup = parents[i];
	      if (!queue.canMerge(CommitHash.fromNullableId(rc.getId()), CommitHash.fromId(dup))) {
	        filtered.add(dup);
	      }
	    }

	    return  (RevCommit[]) filtered.toArray(new RevCommit[0]);
	  }

	  private CommitHash buildCommit(@NotNull RevCommit reference, @NotNull ObjectId[] sourceParents, @NotNull ObjectId[] targetParents) throws IOException, ProcessFailedException {
	    List sps = new ArrayList();
	    for (ObjectId parent : sourceParents) {
	      sps.add(CommitHash.fromNullableId(parent));
	    }
	    List tps = new ArrayList();
	    for (ObjectId parent : targetParents) {
	      tps.add(CommitHash.fromNullableId(parent));
	    }
	    // Both parent sets become CommitHash lists in matching order for CommitMerger.
	    return CommitMerger.merge(repository, reference, sps, tps, indexUpdater);
	  }

	  private CommitHash createCommitWithTree(@NotNull RevCommit rc, @NotNull ObjectId[] parents, @NotNull CommitHash tree){
	    CommitBuilder nc = GitUtils.commitToBuilder(rc);
	    nc.setTreeId(tree.getObjectId());
	    nc.setParentIds(parents);
	    CommitHash ch = repository.writeCommit(nc);
	    // Pinned at once, since no ref points to the new commit yet.
	    preventGc(ch);
	    return ch;
	  }

	  public void preventGc(@NotNull CommitHash ch){
	    if (this.skipBackup) {
	      return;
	    }

	    // A reflog entry on HEAD from the zero id to ch, with a fixed identity, keeps ch
	    // referenced so git gc does not prune it.
	    PersonIdent pi = new PersonIdent("prevent", "from@gc");
	    CommitSummary request = new CommitSummary(CommitHash.zeroRevision(), ch, pi, "Artificial commit to prevent from gc");
	    repository.appendEntry(GitRef.HEAD, request);
	  }

	  private void markRewrites() {
	    if (this.skipBackup) {
	      return;
	    }
	    // Pins each queued commit and, where one exists, its counterpart from getNext.
	    for (CommitHash ch : (Collection<CommitHash>) queue.getAll()){
	      preventGc(ch);
	      CommitHash nch = queue.getNext(ch);
	      if (nch != null)
	        preventGc(nch);
	    }
	  }

	  private RevCommit rewriteWithEmptyTree(@NotNull RevCommit rc){
	    // The tree id comes from GitUtils.getHeadId; the copy keeps rc's metadata and has no
	    // parents.
	    CommitHash emptyTree = GitUtils.getHeadId(repository);
	    CommitBuilder nc = GitUtils.commitToBuilder(rc);
	    nc.setTreeId(emptyTree.getObjectId());
	    nc.setParentIds(new ObjectId[0]);
	    CommitHash ch = repository.writeCommit(nc);
	    return repository.getCommit(ch);
	  }
}
