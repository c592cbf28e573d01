/*
 * Turns the edits of one branch revision into a Git commit and the ref updates that go with it. A
 * caller first sets a ChangeSource with setFilter, then opens a branch with addWithCopy or
 * openWithRevision, which forward to the revision source and record the branch. flush then runs
 * fetchAndCommit. That method picks the parent list and either reuses a snapshot commit, writes a
 * new commit, or reuses the single parent. It then moves the branch ref, optionally writes a tag,
 * and updates the branch's revision history. Every ref write goes through visit or visitWithBase,
 * which hand the work to a delegate when one is set.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.TagBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNPropertyValue;

/**
 * Per-branch state lives in branch and lastCommit between an open call and flush, so one instance
 * works on one branch at a time.
 */
public class GitBranchFetcher extends NoOpEditor implements BranchEditor, EditorDelegate2
{
	private final GitSvnRepository repository;
	private final SvnRemote session;
	private final ChangeReceiver treeEditor;
	private final RevisionSource2 revisionSource;
	private final boolean mergeOnFetch;
	private final TransferStats progress;

	/**
	 * Merges the base, the target and the candidate parents in listRevisions; setMerger can
	 * replace it.
	 */
	private HistoryFilter historyFilter;
	/**
	 * Read by logFetching, openRootNode and fetchAndCommit, so it must be set through setFilter
	 * before a branch is opened.
	 */
	private ChangeSource revisionInfo;
	private BranchBinding branch;
	private RefTransferListener listener;
	/**
	 * Result of the last flush; it is null from an open call until flush assigns it, and getBase
	 * returns it as is.
	 */
	private CommitHash lastCommit;
	/**
	 * Together with cachedFiles, this replaces the revision source's parent list, but only when it
	 * equals the current ChangeSource revision; the starting value of -1 with a null collection
	 * keeps the cache off.
	 */
	private long cachedRevision;
	private Collection cachedFiles;
	/**
	 * When non-null, it takes over every ref delete and update made by this class.
	 */
	private EditorDelegate2 delegate;
	private AtticRefStrategy pathResolver;
	private ConflictResolver conflictResolver;
	private NodeCache snapshotSource;
	private CommitMessageFormatter2 messageFactory;

	public GitBranchFetcher(
		ChangeReceiver treeEditor,
		GitSvnRepository repository, SvnRemote session,
		HistoryFilter historyFilter,
		RevisionSource2 revisionSource,
		boolean mergeOnFetch,
		TransferStats progress)
	{
		this.repository = repository;
		this.session = session;
		this.treeEditor = treeEditor;
		this.historyFilter = historyFilter;
		this.revisionSource = revisionSource;
		this.mergeOnFetch = mergeOnFetch;
		this.progress = progress;
		// Defaults let the fetcher run without calling any of the optional setters.
		listener = RefTransferListener.NO_OP;
		cachedRevision = -1;
		pathResolver = AtticRefStrategy.SVN_ATTIC;
		conflictResolver = ConflictResolver.acceptAll;
		snapshotSource = NodeCache.DEFAULT;
		messageFactory = CommitMessageFormatter2.DEFAULT;
	}

	public GitBranchFetcher
		(
		ChangeReceiver treeEditor, GitSvnRepository repository, SvnRemote session,
		boolean fetchAll, String svnTag, boolean mergeOnFetch,
		TransferStats progress
		)
	{
		// fetchAll pairs the preferTarget filter with a SessionRevisionSource; otherwise the
		// keepBoth filter is paired with a MergeInfoEditor, and both sources get the same tag.
		this(treeEditor, repository, session, fetchAll ? HistoryFilter.preferTarget : HistoryFilter.keepBoth,
			 fetchAll
				 ? new SessionRevisionSource(
				treeEditor,
				repository, session, svnTag)
				 : new MergeInfoEditor(treeEditor,
						   repository, session, svnTag),
			 mergeOnFetch, progress);
	}

	@Override
	public CommitHash getBase()
	{
		return lastCommit;
	}

	@Override
	public void setMerger(HistoryFilter linearHistory)
	{
		historyFilter = linearHistory;
	}

	@Override
	public HistoryFilter getMerger()
	{
		return historyFilter;
	}

	@Override
	public void setRecursive(boolean enabled)
	{
		// Only switches strict mode on the tree editor; nothing in this class changes.
		treeEditor.setStrict(enabled);
	}

	@Override
	public void setExcludes(Collection files)
	{
		cachedFiles = files;
	}

	@Override
	public void setRevision(long revision)
	{
		cachedRevision = revision;
	}

	@Override
	public void setFilter(ChangeSource info)
	{
		// The revision source receives the same ChangeSource, so both read the same revision data.
		revisionSource.setFilter(info);
		revisionInfo = info;
	}

	@Override
	public void setCallback(AtticRefStrategy resolver)
	{
		pathResolver = resolver;
	}

	@Override
	public void setPolicy(ConflictResolver resolver)
	{
		conflictResolver = resolver;
	}

	@Override
	public void setReporter(NodeCache recorder)
	{
		snapshotSource = recorder;
	}

	@Override
	public void setLogger(CommitMessageFormatter2 messageFactory)
	{
		this.messageFactory = messageFactory;
	}

	@Override
	public void targetRevision(long revision)
	{
	}

	@Override
	public void visit(GitSvnRepository repository, GitRef path)
	{
		if (delegate != null)
			delegate.visit(repository, path);
		else
		{
			// With no delegate, the ref is deleted and its mapping is then removed from the
			// repository.
			RefUpdater.deleteRef(repository, path);
			repository.removeMapping(path);
		}
	}

	@Override
	public void visitWithBase
		(
		GitSvnRepository repository, GitRef path, CommitHash value,
		boolean checkNonfastforward
		)
	{
		if (delegate != null)
			delegate.visitWithBase(repository, path, value, checkNonfastforward);
		else
		{
			// checkNonfastforward goes straight to RefUpdater, and the repository is told about
			// the change afterwards.
			RefUpdater.updateRef(repository, path, value, checkNonfastforward);
			repository.onRefsUpdated();
		}
	}

	@Override
	public void addWithCopy(
		@NotNull BranchBinding branch, @Nullable String tag, long baseRevision)
	{
		if (branch == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"0"));
		}
		// Order matters: logFetching reads branch, so branch is assigned first, and lastCommit is
		// cleared last so getBase returns null until flush.
		revisionSource.addWithCopy(branch, tag, baseRevision);
		this.branch = branch;
		logFetching();
		lastCommit = null;
	}

	@Override
	public void openRootNode(@NotNull BranchBinding branch)
	{
		if (branch == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"0"));
		}
		// In a non-empty repository, the commit at the previous revision is kept under a ref from
		// pathResolver before the branch ref is deleted. For example, at revision 100 it looks up
		// revision 99, and the revision passed to the resolver comes from s.compare.
		if (!repository.isEmptyRepository())
		{
			final long revision = revisionInfo.getTimeMillis();
			final RevisionHistory s = session.getBranch(branch.getRemoteRef());
			final CommitHash commit = s.getAt(revision - 1);
			if (commit != null)
			{
				final long base = s.compare(revision - 1, 1);
				GitRef path =
					pathResolver.toRef(
						session.getRemote().getBranchSpec(),
						branch, base);
				visitWithBase(repository, path, commit, true);
			}
		}
		// The remote ref is deleted even when no earlier commit was found.
		visit(repository, branch.getRemoteRef());
	}

	@Override
	public SVNCommitInfo closeEdit()
	{
		return null;
	}

	@Override
	public void changeDirProperty(@NotNull String name, SVNPropertyValue value)
	{
		if (name == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"0"));
		}
		revisionSource.changeDirProperty(name, value);
	}

	@Override
	public void openWithRevision(@NotNull BranchBinding branch, long baseRevision)
	{
		if (branch == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"0"));
		}
		revisionSource.openWithRevision(branch, baseRevision);
		this.branch = branch;
		logFetching();
		lastCommit = null;
	}

	@Override
	public void flush()
	{
		// The revision source is flushed before the tree editor is reset, and only then is the
		// node read from the tree editor.
		revisionSource.flush();
		treeEditor.reset();
		fetchAndCommit(treeEditor.getNode());
	}

	@Override
	public void setVisitor(@Nullable EditorDelegate2 delegate)
	{
		this.delegate = delegate;
	}

	@Override
	public void setNotifier(RefTransferListener listener)
	{
		this.listener = listener;
	}

	private void fetchAndCommit(CommitHash commit)
	{
		// A null node is replaced by the tree written from a new TreeNode2.
		if (commit == null)
			commit = new TreeNode2().writeTree(repository);

		// The parent list is empty when the repository has the remote's property value; otherwise
		// it comes from listRevisions.
		final List revisions = repository.hasPropertyValue(session.getRemoteId())
									? Collections.emptyList()
									: listRevisions(revisionInfo.getTimeMillis());
		final boolean isRemote = hasBranchOnRemote(session, branch);
		// True only for exactly one parent whose tree id equals the new tree; with zero or two
		// parents it is false.
		final boolean sameAsLocal = revisions.size() == 1
										&& commit.equals(repository
															 .getTreeId(((CommitHash)revisions.get(0))));
		final boolean isBranchSynced = isBranchSynced(branch, revisionInfo,
													  revisions, commit,
													  sameAsLocal);
		// A commit is always made when the tree differs; an unchanged tree still gets a commit if
		// the conflict resolver accepts it.
		final boolean createCommit =
			!sameAsLocal || conflictResolver.accepts(
				repository, session, branch, revisionInfo, revisions,
				isRemote, isBranchSynced);

		// setReporter(null) turns snapshots off, and then no lookup is made.
		final CommitHash snapshotCommit = snapshotSource == null
									   ? null
									   : snapshotSource.findNode(
				branch, revisionInfo.getTimeMillis());

		boolean hasNewCommit = true;
		if (snapshotCommit != null)
		{
			// A snapshot commit takes precedence over createCommit; its metadata (branch URL,
			// revision, summary) is stored only if the tracker has no tree for it yet.
			lastCommit = snapshotCommit;
			if (repository.getRemoteTracker().findTree(lastCommit) == null)
			{
				final String branchName = branch.getLocal();
				final SvnUrl branchUrl = revisionInfo.getBranchRef()
												 .appendPath(branchName, false);
				final CommitMeta p = new CommitMeta(
					branchUrl, revisionInfo.getTimeMillis(), revisionInfo.getSummary());
				repository.getRemoteTracker().storeTree(lastCommit, p);
			}
		}
		else if (createCommit)
		{
			final PersonIdent author = revisionInfo.getAuthor();
			// Both identities come from getAuthor; the separate committer value is used only by
			// the message formatter.
			final PersonIdent committer = revisionInfo.getAuthor();
			final CommitBuilder c = new CommitBuilder();
			c.setTreeId(CommitHash.toObjectId(commit));
			c.setAuthor(author);
			c.setCommitter(committer);
			// Parent order follows the revision list, so the first entry becomes the first parent.
			ObjectId[] ids = new ObjectId[revisions.size()];
			for (int i = 0; i < ids.length; i++)
				ids[i] = ((CommitHash)revisions.get(i)).getObjectId();
			c.setParentIds(ids);
			final String branchName = branch.getLocal();
			final SvnUrl branchUrl =
				revisionInfo.getBranchRef().appendPath(
					branchName, false);
			final CommitMeta pl =
				new CommitMeta(
					branchUrl, revisionInfo.getTimeMillis(),
					revisionInfo.getSummary());
			final String message = messageFactory.formatMessage
				(
					author,
					committer,
					revisionInfo.getCommitter(), branchName,
					revisionInfo.getTimeMillis(), revisionInfo.getMessage()
				);
			lastCommit = repository.getRemoteTracker().createCommit(c, message, pl);
		}
		else
		{
			// With no new commit, the first parent becomes the head; with no parents at all,
			// nothing is recorded and the ref steps below are skipped.
			if (revisions.size() > 0)
				lastCommit = (CommitHash)revisions.get(0);
			else
			{
				lastCommit = null;
				hasNewCommit = false;
			}
		}
		if (hasNewCommit)
		{
			Diagnostics.getLogger().debug("fetched: hash = " + lastCommit + ", branch = " + branch.getRemoteRef()
								   + ", revision = " + revisionInfo.getTimeMillis());
			// The auto-update flag is saved, turned off while the history is read and the old head
			// is restored, then put back to its previous value.
			final boolean createMarker = session.isAutoUpdate();
			session.setAutoUpdate(false);
			final RevisionHistory s = session.getBranch(branch.getRemoteRef());
			restoreMissingHead(branch, s, revisionInfo.getTimeMillis(), revisions);
			session.setAutoUpdate(createMarker);
			visitWithBase(repository, branch.getRemoteRef(), lastCommit, true);
			// A tag is written only when merge-on-fetch is on and the branch matches the remote's
			// tags pattern; the ref from resolveBranchLocation then points at the tag object.
			if (mergeOnFetch && isRemote)
			{
				final CommitHash commit2 =
					createTag(
						lastCommit, isBranchSynced, createCommit,
						revisions);
				final GitRef path =
					resolveBranchLocation(
						session,
						branch);
				visitWithBase(repository, path, commit2, true);
			}
			listener.onRefReceived(lastCommit, branch, revisionInfo.getTimeMillis());
			// The history is reset when the repository has the remote's property value, before the
			// new head and revision are passed to contains.
			if (repository.hasPropertyValue(session.getRemoteId()))
				s.reset();
			s.contains(lastCommit, revisionInfo.getTimeMillis());

			if (snapshotSource != null)
			{
				// A snapshot is stored back only when one was found for this branch and revision.
				if (snapshotCommit != null)
				{
					snapshotSource.storeNode(
						snapshotCommit, branch,
						revisionInfo.getTimeMillis());
				}
			}
		}
		// Clearing the branch keeps state from leaking into the next open call.
		branch = null;
	}

	@NotNull
	private CommitHash createTag
		(
		@NotNull CommitHash commit,
		boolean isBranchSynced, boolean firstCommitDeleted,
		@NotNull List revisions)
	{
		if (commit == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"0"));
		}
		if (revisions == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"3"));
		}
		// The tag message, tagger and name come from the current revision and the branch's remote
		// ref name.
		commit = chooseTagTarget(commit, isBranchSynced, firstCommitDeleted,
								 revisions);
		final TagBuilder tb = new TagBuilder();
		tb.setMessage(revisionInfo.getMessage());
		tb.setObjectId(commit.getObjectId(), Constants.OBJ_COMMIT);
		tb.setTagger(revisionInfo.getAuthor());
		tb.setTag(branch.getRemoteRef().getName());
		final CommitHash tag = repository.writeTag(tb);
		if (tag == null)
		{
			throw new IllegalStateException(String.format(
				"@NotNull method must not return null"));
		}
		return tag;
	}

	@NotNull
	private CommitHash chooseTagTarget(@NotNull CommitHash commit,
									boolean isBranchSynced,
									boolean firstCommitDeleted,
									@NotNull List revisions)
	{
		if (commit == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"0"));
		}
		if (revisions == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"3"));
		}
		// createTag passes createCommit as firstCommitDeleted. So with no new commit, or with a
		// branch that is not synced, the tag targets the given commit.
		if (!firstCommitDeleted)
		{
			if (commit == null)
			{
				throw new IllegalStateException(String.format(
					"@NotNull method must not return null"));
			}
			return commit;
		}
		if (!isBranchSynced)
		{
			if (commit == null)
			{
				throw new IllegalStateException(String.format(
					"@NotNull method must not return null"));
			}
			return commit;
		}
		// A synced branch implies sameAsLocal, so the list holds exactly one parent. Example: the
		// branch is copied in this revision with a tree equal to its single parent, and the
		// resolver accepts; a new commit is created, but the tag targets the parent.
		Diagnostics.assertEquals(1, revisions.size());
		final CommitHash commit2 = (CommitHash)revisions.get(0);
		if (commit2 == null)
		{
			throw new IllegalStateException(String.format(
				"@NotNull method must not return null"));
		}
		return commit2;
	}

	private boolean isBranchSynced
		(
		@NotNull BranchBinding branch,
		@NotNull ChangeSource revisionInfo,
		@NotNull List revisions,
		@NotNull CommitHash commit, boolean sameAsLocal
		)
	{
		if (branch == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"0"));
		}
		if (revisionInfo == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"1"));
		}
		if (revisions == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"2"));
		}
		if (commit == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"3"));
		}
		// The branch counts as synced only if this revision adds or copies it (not deletes it) and
		// its tree matches the single parent.
		final ChangeEntry2 meta =
			revisionInfo.getCommitRef().getEntry(branch.getLocal());
		return meta != null && !meta.isDeleted() && (meta.isAdd() || meta.isCopied())
				   ? sameAsLocal
				   : false;
	}

	// Keeps the previous head reachable through its own ref if it is not one of the new parents.
	private void restoreMissingHead(
		BranchBinding branch, RevisionHistory branchRevisions, long revisionThis,
		List revisions)
	{
		// A value of -1 from compare means there is no earlier revision, so there is nothing to
		// keep.
		final long revisionPrev =
			branchRevisions.compare(revisionThis - 1, 0);
		if (revisionPrev == -1)
			return;
		final CommitHash head = branchRevisions.getAt(revisionPrev);
		if (head == null)
			return;
		boolean found = false;
		// Every parent is compared with the previous head; a match anywhere means the head stays
		// reachable through the new commit.
		for (final Iterator i = revisions.iterator(); i.hasNext();)
		{
			final CommitHash commit = (CommitHash)i.next();
			if (commit.equals(head))
				found = true;
		}
		if (!found)
		{
			GitRef path =
				pathResolver.toRef(
					session.getRemote().getBranchSpec(),
					branch,
					revisionPrev);
			// This write skips the non-fast-forward check.
			visitWithBase(repository, path, head, false);
		}
	}

	private List listRevisions(long revision)
	{
		final CommitHash range1 = revisionSource.getBase();
		final CommitHash range2 = revisionSource.getTarget();
		final List revisions;
		// The cached collection is copied into a new list, so the merge works on that copy.
		if (cachedFiles != null && cachedRevision == revision)
		{
			revisions = new ArrayList();
			revisions.addAll(cachedFiles);
		}
		else
			revisions = revisionSource.getChildren();
		return historyFilter.merge(range1, range2, revisions);
	}

	private void logFetching()
	{
		// The count is whatever the transfer stats hold at open time.
		Diagnostics.getLogger().info("fetching: branch = " + branch.getRemoteRef() + ", revision = " + revisionInfo
								   .getTimeMillis() + ", receivedFileCount="
								   + progress.getCount());
	}

	private static boolean hasBranchOnRemote(
		SvnRemote session, @NotNull BranchBinding branch)
	{
		if (branch == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"1"));
		}
		// No tags pattern, or a pattern that does not bind the local name, gives false.
		final BranchBinding r = session.getRemote().getBranchSpec().getTagsPattern();
		return r != null && r.bindLocal(branch.getLocal()) != null;
	}

	@NotNull
	private static GitRef resolveBranchLocation
		(
		@NotNull SvnRemote session,
		@NotNull BranchBinding branch
		)
	{
		if (session == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"0"));
		}
		if (branch == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"1"));
		}
		// fetchAndCommit calls this only when hasBranchOnRemote is true, so the same binding of
		// the local name exists here.
		final String branchRef =
			Diagnostics.requireNotNull(Diagnostics.requireNotNull(
				session.getRemote().getBranchSpec().getTagsPattern())
								   .bindLocal(branch.getLocal())).getRemoteRef().getName();
		GitRef branchRef1 =
			GitRef.forFullName(branchRef);
		if (branchRef1 == null)
		{
			throw new IllegalStateException(String.format(
				"@NotNull method must not return null"));
		}
		return branchRef1;
	}
}
