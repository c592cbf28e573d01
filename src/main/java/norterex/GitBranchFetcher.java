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
 * Turns the per-branch edit callbacks into commits and ref updates. One branch is handled per
 * open/close pair: addBranch or openBranch sets branch, and closeBranch commits it and clears it
 * again.
 */
public class GitBranchFetcher extends AbstractBranchEditor implements BranchFetcher, RefHandler
{
	private final GitRepository repository;
	private final FetchSession session;
	private final TreeEditor treeEditor;
	private final RevisionSource revisionSource;
	private final boolean mergeOnFetch;
	private final FetchProgress progress;

	private HistoryFilter historyFilter;
	private RevisionInfo revisionInfo;
	private BranchNode branch;
	private FetchListener listener;
	private Sha1 lastCommit;
	private long cachedRevision;
	private Collection cachedFiles;
	private RefHandler delegate;
	private RefPathResolver pathResolver;
	private ConflictResolver conflictResolver;
	private SnapshotSource snapshotSource;
	private MessageFactory messageFactory;

	public GitBranchFetcher(
		TreeEditor treeEditor,
		GitRepository repository, FetchSession session,
		HistoryFilter historyFilter,
		RevisionSource revisionSource,
		boolean mergeOnFetch,
		FetchProgress progress)
	{
		this.repository = repository;
		this.session = session;
		this.treeEditor = treeEditor;
		this.historyFilter = historyFilter;
		this.revisionSource = revisionSource;
		this.mergeOnFetch = mergeOnFetch;
		this.progress = progress;
		listener = FetchListener.NO_OP;
		// -1 means no cached revision, so listRevisions ignores cachedFiles until
		// setCachedRevision is called.
		cachedRevision = -1;
		pathResolver = RefPathResolver.DEFAULT;
		conflictResolver = ConflictResolver.DEFAULT;
		snapshotSource = SnapshotSource.DEFAULT;
		messageFactory = MessageFactory.DEFAULT;
	}

	public GitBranchFetcher
		(
		TreeEditor treeEditor, GitRepository repository, FetchSession session,
		boolean fetchAll, String svnTag, boolean mergeOnFetch,
		FetchProgress progress
		)
	{
		// With fetchAll, both the history filter and the revision source switch to their fetch-all
		// variants, so the two always agree.
		this(treeEditor, repository, session, fetchAll ? HistoryFilter.FETCH_ALL : HistoryFilter.DEFAULT,
			 fetchAll
				 ? new FetchAllRevisionSource(
				treeEditor,
				repository, session, svnTag)
				 : new DefaultRevisionSource(treeEditor,
						   repository, session, svnTag),
			 mergeOnFetch, progress);
	}

	@Override
	public Sha1 getLastCommit()
	{
		return lastCommit;
	}

	@Override
	public void setHistoryFilter(HistoryFilter linearHistory)
	{
		historyFilter = linearHistory;
	}

	@Override
	public HistoryFilter getHistoryFilter()
	{
		return historyFilter;
	}

	@Override
	public void setMergeTracking(boolean enabled)
	{
		treeEditor.setMergeTracking(enabled);
	}

	@Override
	public void setCachedFiles(Collection files)
	{
		cachedFiles = files;
	}

	@Override
	public void setCachedRevision(long revision)
	{
		cachedRevision = revision;
	}

	@Override
	public void setRevisionInfo(RevisionInfo info)
	{
		// The revision source gets the info first. Its parents and range for this revision depend
		// on it.
		revisionSource.setRevisionInfo(info);
		revisionInfo = info;
	}

	@Override
	public void setPathResolver(RefPathResolver resolver)
	{
		pathResolver = resolver;
	}

	@Override
	public void setConflictResolver(ConflictResolver resolver)
	{
		conflictResolver = resolver;
	}

	@Override
	public void setSnapshotSource(SnapshotSource recorder)
	{
		snapshotSource = recorder;
	}

	@Override
	public void setMessageFactory(MessageFactory messageFactory)
	{
		this.messageFactory = messageFactory;
	}

	@Override
	public void targetRevision(long revision)
	{
	}

	@Override
	public void applyPath(GitRepository repository, RefName path)
	{
		// With a delegate set, ref changes go only to it. The repository is neither changed nor
		// notified here.
		if (delegate != null)
			delegate.applyPath(repository, path);
		else
		{
			RefUpdates.deleteRef(repository, path);
			repository.onRefDeleted(path);
		}
	}

	@Override
	public void applyPathWithCommit
		(
		GitRepository repository, RefName path, Sha1 value,
		boolean checkNonfastforward
		)
	{
		if (delegate != null)
			delegate.applyPathWithCommit(repository, path, value, checkNonfastforward);
		else
		{
			RefUpdates.updateRef(repository, path, value, checkNonfastforward);
			repository.onRefsUpdated();
		}
	}

	@Override
	public void addBranch(
		@NotNull BranchNode branch, @Nullable String tag, long baseRevision)
	{
		if (branch == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"0"));
		}
		revisionSource.addBranch(branch, tag, baseRevision);
		this.branch = branch;
		logFetching();
		// Cleared so getLastCommit never reports a commit from the previous branch while this one
		// is being fetched.
		lastCommit = null;
	}

	@Override
	public void deleteBranch(@NotNull BranchNode branch)
	{
		if (branch == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"0"));
		}
		// In an empty repository there is no earlier head to keep, so only the ref is removed.
		if (!repository.isEmpty())
		{
			final long revision = revisionInfo.getRevision();
			final BranchRevisions s = session.getBranchRevisions(branch.getRef());
			// The branch's commit as of the revision before this deletion. If it exists, it is
			// kept under a resolved ref so the history stays reachable.
			final Sha1 commit = s.getAt(revision - 1);
			if (commit != null)
			{
				final long base = s.compare(revision - 1, 1);
				RefName path =
					pathResolver.resolve(
						session.getRemote().getLayout(),
						branch, base);
				applyPathWithCommit(repository, path, commit, true);
			}
		}
		applyPath(repository, branch.getRef());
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
	public void openBranch(@NotNull BranchNode branch, long baseRevision)
	{
		if (branch == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"0"));
		}
		revisionSource.openBranch(branch, baseRevision);
		this.branch = branch;
		logFetching();
		lastCommit = null;
	}

	@Override
	public void closeBranch()
	{
		revisionSource.closeBranch();
		treeEditor.finish();
		// The order matters: the tree editor must finish before getTree returns the final tree for
		// the commit.
		fetchAndCommit(treeEditor.getTree());
	}

	@Override
	public void setDelegate(@Nullable RefHandler delegate)
	{
		this.delegate = delegate;
	}

	@Override
	public void setListener(FetchListener listener)
	{
		this.listener = listener;
	}

	private void fetchAndCommit(Sha1 commit)
	{
		// A null tree from the editor means nothing was written yet, so one is written from the
		// repository instead.
		if (commit == null)
			commit = new TreeWriter().writeTree(repository);

		// On an initial fetch there are no parents, so the first commit is a root commit.
		final List revisions = repository.isInitialFetch(session.getFetchState())
									? Collections.emptyList()
									: listRevisions(revisionInfo.getRevision());
		final boolean isRemote = hasBranchOnRemote(session, branch);
		// True only when there is exactly one parent and its tree equals the new tree. Such a
		// revision changed no content on this branch.
		final boolean sameAsLocal = revisions.size() == 1
										&& commit.equals(repository
															 .getTreeOf(((Sha1)revisions.get(0))));
		final boolean isBranchSynced = isBranchSynced(branch, revisionInfo,
													  revisions, commit,
													  sameAsLocal);
		// A commit is always created when the content differs. An unchanged tree is left to the
		// conflict resolver.
		final boolean createCommit =
			!sameAsLocal || conflictResolver.shouldCreateCommit(
				repository, session, branch, revisionInfo, revisions,
				isRemote, isBranchSynced);

		final Sha1 snapshotCommit = snapshotSource == null
									   ? null
									   : snapshotSource.findNode(
				branch, revisionInfo.getRevision());

		boolean hasNewCommit = true;
		// A snapshot commit takes precedence over creating or reusing a commit. Its SVN origin is
		// recorded only when it has none yet.
		if (snapshotCommit != null)
		{
			lastCommit = snapshotCommit;
			if (repository.getCommitStore().getOrigin(lastCommit) == null)
			{
				final String branchName = branch.getPath();
				final SvnUrl branchUrl = revisionInfo.getUrl()
												 .appendPath(branchName, false);
				final SvnOrigin p = new SvnOrigin(
					branchUrl, revisionInfo.getRevision(), revisionInfo.getDate());
				repository.getCommitStore().setOrigin(lastCommit, p);
			}
		}
		else if (createCommit)
		{
			final PersonIdent author = revisionInfo.getAuthor();
			// The committer is the SVN author too, so author and committer are the same identity.
			final PersonIdent committer = revisionInfo.getAuthor();
			final CommitBuilder c = new CommitBuilder();
			c.setTreeId(Sha1.toObjectId(commit));
			c.setAuthor(author);
			c.setCommitter(committer);
			// Parent order follows the filtered revision list, so the first entry is the first
			// parent.
			ObjectId[] ids = new ObjectId[revisions.size()];
			for (int i = 0; i < ids.length; i++)
				ids[i] = ((Sha1)revisions.get(i)).getObjectId();
			c.setParentIds(ids);
			final String branchName = branch.getPath();
			final SvnUrl branchUrl =
				revisionInfo.getUrl().appendPath(
					branchName, false);
			final SvnOrigin pl =
				new SvnOrigin(
					branchUrl, revisionInfo.getRevision(),
					revisionInfo.getDate());
			final String message = messageFactory.formatMessage
				(
					author,
					committer,
					revisionInfo.getAuthorName(), branchName,
					revisionInfo.getRevision(), revisionInfo.getMessage()
				);
			lastCommit = repository.getCommitStore().insertCommit(c, message, pl);
		}
		else
		{
			// With no new commit the head stays on the single parent. With no parents at all there
			// is nothing to point the ref at, so the ref updates are skipped.
			if (revisions.size() > 0)
				lastCommit = (Sha1)revisions.get(0);
			else
			{
				lastCommit = null;
				hasNewCommit = false;
			}
		}
		if (hasNewCommit)
		{
			Diagnostics.getLogger().debug("fetched: hash = " + lastCommit + ", branch = " + branch.getRef()
								   + ", revision = " + revisionInfo.getRevision());
			final boolean createMarker = session.isCreateMarkers();
			// Marker creation is turned off only while the previous head is restored, then set
			// back to the session's earlier value.
			session.setCreateMarkers(false);
			final BranchRevisions s = session.getBranchRevisions(branch.getRef());
			restoreMissingHead(branch, s, revisionInfo.getRevision(), revisions);
			session.setCreateMarkers(createMarker);
			applyPathWithCommit(repository, branch.getRef(), lastCommit, true);
			// A tag object is made only for branches listed under the remote layout's tags. It is
			// then written to that tag's ref.
			if (mergeOnFetch && isRemote)
			{
				final Sha1 commit2 =
					createTag(
						lastCommit, isBranchSynced, createCommit,
						revisions);
				final RefName path =
					resolveBranchLocation(
						session,
						branch);
				applyPathWithCommit(repository, path, commit2, true);
			}
			listener.onRefReceived(lastCommit, branch, revisionInfo.getRevision());
			if (repository.isInitialFetch(session.getFetchState()))
				s.reset();
			s.contains(lastCommit, revisionInfo.getRevision());

			if (snapshotSource != null)
			{
				if (snapshotCommit != null)
				{
					snapshotSource.storeNode(
						snapshotCommit, branch,
						revisionInfo.getRevision());
				}
			}
		}
		// Cleared after every close. A later close without a new add or open would fail on branch.
		branch = null;
	}

	@NotNull
	private Sha1 createTag
		(
		@NotNull Sha1 commit,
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
		commit = chooseTagTarget(commit, isBranchSynced, firstCommitDeleted,
								 revisions);
		final TagBuilder tb = new TagBuilder();
		tb.setMessage(revisionInfo.getMessage());
		tb.setObjectId(commit.getObjectId(), Constants.OBJ_COMMIT);
		tb.setTagger(revisionInfo.getAuthor());
		tb.setTag(branch.getRef().getName());
		final Sha1 tag = repository.insertTag(tb);
		if (tag == null)
		{
			throw new IllegalStateException(String.format(
				"@NotNull method must not return null"));
		}
		return tag;
	}

	@NotNull
	private Sha1 chooseTagTarget(@NotNull Sha1 commit,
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
		// The target is the new commit unless a commit was created and the branch counts as
		// synced. In that case the tag points at the single unchanged parent instead.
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
		// Synced means sameAsLocal was true, which requires exactly one parent.
		Diagnostics.assertEquals(1, revisions.size());
		final Sha1 commit2 = (Sha1)revisions.get(0);
		if (commit2 == null)
		{
			throw new IllegalStateException(String.format(
				"@NotNull method must not return null"));
		}
		return commit2;
	}

	private boolean isBranchSynced
		(
		@NotNull BranchNode branch,
		@NotNull RevisionInfo revisionInfo,
		@NotNull List revisions,
		@NotNull Sha1 commit, boolean sameAsLocal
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
		final BranchChange meta =
			revisionInfo.getBranchChanges().get(branch.getPath());
		// Synced only when this revision added or copied the branch path and the content matches
		// its one parent.
		return meta != null && meta.exists() && (meta.isAdded() || meta.isCopied())
				   ? sameAsLocal
				   : false;
	}

	// Keeps the previous head reachable through its own ref if it is not one of the new parents.
	private void restoreMissingHead(
		BranchNode branch, BranchRevisions branchRevisions, long revisionThis,
		List revisions)
	{
		// The branch's latest recorded revision before this one, or -1 if there is none.
		final long revisionPrev =
			branchRevisions.compare(revisionThis - 1, 0);
		if (revisionPrev == -1)
			return;
		final Sha1 head = branchRevisions.getAt(revisionPrev);
		if (head == null)
			return;
		boolean found = false;
		for (final Iterator i = revisions.iterator(); i.hasNext();)
		{
			final Sha1 commit = (Sha1)i.next();
			if (commit.equals(head))
				found = true;
		}
		if (!found)
		{
			RefName path =
				pathResolver.resolve(
					session.getRemote().getLayout(),
					branch,
					revisionPrev);
			// The non-fast-forward check is off because this ref only preserves an old commit.
			applyPathWithCommit(repository, path, head, false);
		}
	}

	private List listRevisions(long revision)
	{
		final Sha1 range1 = revisionSource.getRangeStart();
		final Sha1 range2 = revisionSource.getRangeEnd();
		final List revisions;
		// Cached files replace the source's parents only for the revision they were cached for.
		// They are copied so filtering cannot change the cache.
		if (cachedFiles != null && cachedRevision == revision)
		{
			revisions = new ArrayList();
			revisions.addAll(cachedFiles);
		}
		else
			revisions = revisionSource.getParents();
		return historyFilter.filter(range1, range2, revisions);
	}

	private void logFetching()
	{
		Diagnostics.getLogger().info("fetching: branch = " + branch.getRef() + ", revision = " + revisionInfo
								   .getRevision() + ", receivedFileCount="
								   + progress.getReceivedFileCount());
	}

	private static boolean hasBranchOnRemote(
		FetchSession session, @NotNull BranchNode branch)
	{
		if (branch == null)
		{
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null",
				"1"));
		}
		final BranchNode r = session.getRemote().getLayout().getTags();
		// Tells whether the branch path appears under the remote layout's tags node. It is false
		// when the layout has no tags node.
		return r != null && r.find(branch.getPath()) != null;
	}

	@NotNull
	private static RefName resolveBranchLocation
		(
		@NotNull FetchSession session,
		@NotNull BranchNode branch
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
		// Fails through the assertions if the layout has no tags node or no ref name for this
		// path. Callers check hasBranchOnRemote first.
		final String branchRef =
			(String)Debug.assertNotNull(((BranchNode)Debug.assertNotNull(
				session.getRemote().getLayout().getTags()))
								   .getTagRefName(branch.getPath()));
		RefName branchRef1 =
			RefName.fromString(branchRef);
		if (branchRef1 == null)
		{
			throw new IllegalStateException(String.format(
				"@NotNull method must not return null"));
		}
		return branchRef1;
	}
}
