/*
 * Merges a history that was fetched into a separate background repository back into the main
 * repository, then deletes the background copy. execute reads the detached branch and revision
 * from the main metadata, copies objects and refs across, and checks that the main detached commit
 * and the background commit at that revision have equal trees. It then rewrites main commits onto
 * their background counterparts through a revision-matched map. Afterwards it moves unhandled-log
 * files, revision-to-commit index entries and refs, replaces the remote sections, clears the
 * detached markers and removes the background directory, which is opened lazily and cached for all
 * these steps.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;
import org.eclipse.jgit.util.CompareUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNException;

public class DetachedJoinTask extends AbstractCommand
{
	/**
	 * Static, so it is shared by every instance and is never reset here. When true,
	 * buildTreeSnapshot keeps .gitignore, .gitattributes and .gitsvnextmodules in the compared
	 * trees, and verifyJoinedTrees also runs the property-aware checkTreeConsistency.
	 */
	private static boolean gitIgnoreDisabled = false;

	/**
	 * Identifies the remote whose detached state is joined. execute copies it unchanged into
	 * svnRemoteUuid, so the same id names the remote in both the main and the background
	 * repository.
	 */
	private final VcsType remoteUuid;
	/**
	 * Fetches refs from the background into main and is also handed to the commit rewrite and its
	 * ref tracker.
	 */
	private final MergeHandler objectCopier;

	/**
	 * Set on first use by getBackgroundRepo and cached afterwards; deleteRepository closes it but
	 * leaves the field set.
	 */
	private GitSvnRepository backgroundRepo;

	/**
	 * Because the flag is static, this changes verification for every task that runs afterwards in
	 * the process.
	 */
	public static void disableGitIgnore()
	{
		gitIgnoreDisabled = true;
	}

	public DetachedJoinTask(final GitSvnRepository r, final VcsType remoteUuid, final MergeHandler objectCopier)
	{
		super(r);
		this.remoteUuid = remoteUuid;
		this.objectCopier = objectCopier;
	}

	@Override
	@SneakyThrows
	protected void execute(ProgressListener2 progress)
	{
		GitConfigFile x = this.repository.getMetadata();
		BranchBinding branch = x.getDetachedBranch(remoteUuid);
		// The SVN revision at which the detached and main histories meet; it is used both for
		// verification and as the limit passed to buildRevisionMap.
		final long svnRevision = x.getDetachedRevision();
		if (branch == null)
			throw new GitException("Cannot read branch name from the detached fetch state");

		final VcsType svnRemoteUuid = remoteUuid;
		SvnRemoteConfig remote = getBackgroundRepo().getRemotes().findRemote(svnRemoteUuid);
		final SvnRemote svnRemote = getBackgroundRepo().createRemoteSession(remote);
		// Finds the background branch-spec binding whose local name matches the detached branch;
		// without it there is nothing to map.
		BranchBinding binding = remote.getBranchSpec().findFetchBinding(branch.getLocal());
		if (binding == null)
			throw new GitException("Cannot find commit for  " + binding + " revision " + svnRevision);

		Diagnostics.getLogger().info("Collecting all git objects in the main repository " + repository.getLayout().getWorkDir());
		final GitSvnRepository backgroundRepo = getBackgroundRepo();
		// Progress is reported out of 20: 10 after the ref fetch inside copyAllObjects, 17 once
		// verification and ref copying are done, and 20 at the very end.
		copyAllObjects(backgroundRepo, repository, progress);
		progress.onProgress(17, 20);

		Diagnostics.getLogger().info("Joining detached and main histories");
		// The map is built only after the objects are copied, so every background commit it points
		// to is already present in main when rewriteCommits runs.
		MemoryRebaseState rev = buildRevisionMap(svnRevision, remoteUuid, svnRemoteUuid, binding);
		rewriteCommits(progress, rev);

		// Both repositories are reopened so that later steps see the refs and objects the rewrite
		// wrote.
		repository.reopenRepository();
		getBackgroundRepo().reopenRepository();

		// The detached branch is read again after the rewrite, and this fresh value drives the
		// file and ref moves below.
		BranchBinding head = x.getDetachedBranch(remoteUuid);

		Diagnostics.getLogger().info("Joining unhandled log");
		moveFiles(remoteUuid, svnRemoteUuid, head);
		Diagnostics.getLogger().info("Joining revision-commit mappings");
		rewriteRevisionProps(remoteUuid, svnRemoteUuid, rev);

		Diagnostics.getLogger().info("Joining references");
		cleanUpReferences(remoteUuid, head, svnRemoteUuid);
		Diagnostics.getLogger().info("Preparing main repository");
		repository.pruneEmptyDirs();
		getBackgroundRepo().pruneEmptyDirs();

		// The new remote is built from main's metadata before the three existing sections are
		// removed, and it is then added in their place.
		SvnRemoteConfig backupRemote = new SvnRemoteConfig(this.repository, remoteUuid, this.repository.getMetadata(), "backup-remote");
		RefStore remotes = repository.getRemotes();
		remotes.removeRemote(this.repository.getMetadata(), "svn-remote-settings", svnRemoteUuid);
		remotes.removeRemote(this.repository.getMetadata(), "hidden-remote", svnRemoteUuid);
		remotes.removeRemote(this.repository.getMetadata(), "backup-remote", remoteUuid);
		remotes.addRemote(backupRemote);

		// The background's minimal revision is copied only when it is positive; zero or a negative
		// value leaves main's setting untouched.
		final long minimalRevision = getBackgroundRepo().getMetadata().getMinimalRevision(svnRemoteUuid);
		if(minimalRevision > 0)
			repository.getMetadata().setMinimalRevision(remoteUuid, minimalRevision);

		remotes.saveConfig(repository, repository.getGitConfig(), repository.getMetadata());

		// Detached markers are cleared only after the config is saved, so if any earlier step
		// throws, main still records the detached state.
		finishTransaction();
		// The settings loaded through the background session lose both sections for this remote.
		setSvnRemoteConfig(svnRemote, svnRemoteUuid);

		Diagnostics.getLogger().info("Deleting temporary repository");
		// Deletion comes last, after main's config and metadata no longer refer to the detached
		// state.
		deleteRepository(getBackgroundRepo());
		progress.onProgress(20, 20);
		Diagnostics.getLogger().info("Joining is complete");
	}

	/**
	 * Clears the detached markers in main's metadata and persists them at once.
	 */
	private void finishTransaction()
	{
		GitConfigFile gcf = repository.getMetadata();
		gcf.unsetDetached();
		gcf.save();
	}

	/**
	 * Order matters: fetchRefs must run first, because verifyJoinedTrees reads the background
	 * commit's tree out of main.
	 */
	private void copyAllObjects(@NotNull GitSvnRepository background, @NotNull GitSvnRepository main, ProgressListener2 progress)
		throws GitException
	{
		objectCopier.fetchRefs(background, main);
		progress.onProgress(10, 20);

		verifyJoinedTrees(background, main);
		// Runs only after verification has passed, so a mismatch throws before any ref in main is
		// changed.
		copyRevisionMappings(background, main);
	}

	/**
	 * Applies the background's value of each ref to the same ref name in main.
	 */
	private void copyRevisionMappings(GitSvnRepository background, GitSvnRepository main)
	{
		for (GitRef ref : background.listRefs())
			RefUpdater.applyChange(main, ref, background.findRef(ref));
	}

	private void verifyJoinedTrees(@NotNull GitSvnRepository background, @NotNull GitSvnRepository main)
		throws GitException
	{
		// All three detached values come from main's metadata, and the assertion fails if any of
		// them is missing.
		final CommitHash detached = main.getMetadata().getDetachedCommit();
		final VcsType detachedRemote = main.getMetadata().getDetachedRemote();
		final BranchBinding detachedBranch = main.getMetadata().getDetachedBranch(detachedRemote);
		Diagnostics.assertTrue(detached != null && detachedRemote != null && detachedBranch != null);
		long revision = main.getMetadata().getDetachedRevision();
		// The matching commit is looked up in the background repository's branch history at the
		// same SVN revision.
		final CommitHash backgroundClone = findJoinCommit(background, detachedRemote, detachedBranch, revision);

		Diagnostics.getLogger().info("Checking that joining commits " + detached + " and " + backgroundClone + " have the same contents");
		String error = null;
		TreeNode2 snapshot = buildTreeSnapshot(main, detached);
		// Both snapshots are read from main, which works only because the background objects were
		// fetched into it first.
		TreeNode2 tree = buildTreeSnapshot(main, backgroundClone);
		// The property-aware check runs only when ignore files are kept; its error, if any, skips
		// the plain tree comparison.
		if(gitIgnoreDisabled)
		{
			final EditFlag ignoreEditDetection = EditFlag.DEFAULT;
			error = checkTreeConsistency(main, remoteUuid, detachedBranch, revision, ignoreEditDetection, detached, backgroundClone);
		}
		if (error == null)
			error = compareTrees(main, snapshot, tree);
		if(error != null)
		{
			// Both trees are written to the log before throwing so that the mismatch can be
			// inspected afterwards.
			dumpTree("HEAD", snapshot, main);
			dumpTree("Background", tree, main);

			throw new GitRuntimeException("An error occurred while cloning. Trees of detached head " + detached
				+ " and background clone " + backgroundClone + " are not equal. Details: " + error);
		}
	}

	/**
	 * Walks the two trees side by side with a TreeMerger and stops at the first conflict. Each
	 * side is decoded through its own join pipeline. The listener reports a mismatch as an
	 * IssueException of kind DETACHED_JOIN_CONSISTENCY_CHECK, whose message becomes the returned
	 * error. Other kinds are rethrown, and IO or SVN errors are wrapped. The method returns null
	 * when the walk completes. The caller passes the detached commit as joinedTree and the
	 * background commit as snapshotTree.
	 */
	@Nullable
	private String checkTreeConsistency(@NotNull GitSvnRepository main, @NotNull VcsType svnRemote, @NotNull BranchBinding svnBranch, long rev,
		@NotNull EditFlag enableEditing, @NotNull CommitHash joinedTree, @NotNull CommitHash snapshotTree)
		throws GitException
	{
		final SvnRemote svn = main.createRemoteSession(main.getRemotes().findRemote(svnRemote));
		final TreeMerger merge = new TreeMerger();
		merge.reset();

		final PropertiesManager decode1 = createJoinPipeline(main, svn, svnBranch, rev, enableEditing, main.getEolConfig());
		final PrefixedNode root1 = new PrefixedNode(new TreePropertyCursor(main, main.getTreeId(joinedTree)), decode1, "", false);
		merge.addElement(root1);

		// A second, separate pipeline means that state the providers gather on one side is not
		// shared with the other.
		final PropertiesManager decode2 = createJoinPipeline(main, svn, svnBranch, rev, enableEditing, main.getEolConfig());
		final PrefixedNode root2 = new PrefixedNode(new TreePropertyCursor(main, main.getTreeId(snapshotTree)), decode2, "", false);
		merge.addElement(root2);

		merge.setResolver(DiffFilter.ALL);
		merge.setStopOnConflict(true);

		final JoinConsistencyChecker listener = new JoinConsistencyChecker(this);
		merge.setListener(listener);
		try
		{
			// These never execute; Java accepts a catch of a checked exception only when the try
			// body can throw it, and these lines make the IOException and SVNException clauses
			// below legal.
			if (false) throw (IOException) null;
			if (false) throw (SVNException) null;
			merge.walk();
			return null;
		}
		catch(IssueException e)
		{
			if(e.getKind() == IssueType.DETACHED_JOIN_CONSISTENCY_CHECK)
				return e.getMessage();
			throw e;
		}
		catch(IOException e)
		{
			throw GitException.wrap(e);
		}
		catch(SVNException e)
		{
			throw GitException.wrap(e);
		}
	}

	/**
	 * Adds the submodule, executable-bit (only where the repository supports it) and symlink
	 * providers. Then it adds optional ignore, externals, EOL and other-property providers as
	 * enabled by params, and an object-store writer when a tag index exists. The factory receives
	 * the same inputs.
	 */
	static PropertiesManager createJoinPipeline(@NotNull GitSvnRepository main,
		@NotNull SvnRemote remote,
		@NotNull BranchBinding binding,
		long rev,
		@NotNull EditFlag enableEditing,
		@NotNull InitParameters params)
	{
		PropertiesManager pm = new PropertiesManager(main, remote, Collections.<String> emptyList(), binding, rev);
		pm.addProvider(new SubmoduleHandler());

		if (GitUtils.supportsExecutable(main))
			pm.addProvider(new ExecutableBitHandler());

		pm.addProvider(new SvnSymlinkHandler(main, remote, -1L, binding, -1L));

		if(params.isProcessIgnores())
			pm.addProvider(new SvnIgnoreHandler(main, binding, enableEditing));
		if(params.isProcessExternals())
			pm.addProvider(new GitSvnExternalsHandler(main, remote, binding));
		if(params.isProcessEols())
			pm.addProvider(new EolPropertyManager(main, pm.getPropertyTable(), binding, enableEditing));
		if(params.isProcessOtherProperties())
			pm.addProvider(new SvnPropertyHandler(main, pm.getPropertyTable(), pm.getProviders(), binding, enableEditing));

		if (main.getTagIndex() != null)
			pm.addProvider(new ObjectStoreWriter(main, pm.getPropertyTable(), binding, enableEditing));

		pm.setFactory(new JoinTaskFactory(main, remote, binding, rev, enableEditing, params));
		return pm;
	}

	@NotNull
	private TreeNode2 buildTreeSnapshot(@NotNull GitSvnRepository main, @NotNull CommitHash root)
	{
		// Only .gitsvnattributes is always dropped; the other three names are dropped only while
		// gitIgnoreDisabled is false, matching the extra check in verifyJoinedTrees.
		TreeNode2 tree = new TreeNode2();
		tree.readTree(main, main.getTreeId(root), false);
		if(!gitIgnoreDisabled)
		{
			tree.removeByName(".gitignore");
			tree.removeByName(".gitattributes");
			tree.removeByName(".gitsvnextmodules");
		}
		tree.removeByName(".gitsvnattributes");
		return tree;
	}

	/**
	 * Compares sizes, then walks both trees in lockstep in iteration order and returns a message
	 * for the first differing pair, or null when all pairs match. Example: entries [a, b] against
	 * [a, c] pass the first pair, fail on b versus c by name, and return "b (id) is not equal to c
	 * (id)".
	 */
	private String compareTrees(@NotNull GitSvnRepository repository, @NotNull TreeNode2 tree1, @NotNull TreeNode2 tree2)
	{
		if (tree1.size() != tree2.size())
			return "Tree sizes are different.";

		Iterator<GitTreeEntry> it1 = tree1.iterator();
		Iterator<GitTreeEntry> it2 = tree2.iterator();

		while (true)
		{

			final boolean hasNext1 = it1.hasNext();
			final boolean hasNext2 = it2.hasNext();

			if (hasNext1 != hasNext2)
				return "Tree sizes are different.";

			// After the previous check both flags are equal, so this returns only when both
			// iterators are exhausted together.
			if(!hasNext1 || !hasNext2)
				return null;

			final GitTreeEntry entry1 = it1.next();
			final GitTreeEntry entry2 = it2.next();
			if (!entriesEqual(entry1, entry2))
			{
				// Full contents are logged only when an ignore or attributes file is involved,
				// since those are the entries whose text is worth showing.
				if(isGitIgnoreFile(entry1) || isGitIgnoreFile(entry2))
					logEntryDiff(repository, entry1, entry2);
				return describeEntry(entry1) + " (" + entry1.getCommit() + ") is not equal to "
					 + describeEntry(entry2) + " (" + entry2.getCommit() + ")";
			}
		}
	}

	static String describeEntry(GitTreeEntry entry)
	{
		// Expanded entries are shown as "<missing>" instead of by name.
		return entry.isExpanded() ? "<missing>" : entry.getName();
	}

	private void logEntryDiff(@NotNull GitSvnRepository r, @NotNull GitTreeEntry mainEntry, @NotNull GitTreeEntry bgEntry)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("====").append(describeEntry(mainEntry)).append("(main repository version) ====").append('\n');
		sb.append(readEntryContent(r, mainEntry)).append('\n');
		sb.append("====").append(describeEntry(bgEntry)).append("(detached repository version) ====").append('\n');
		sb.append(readEntryContent(r, bgEntry)).append('\n');
		sb.append("====").append('\n');
		Diagnostics.getLogger().info(sb.toString());
	}

	private boolean isGitIgnoreFile(@NotNull GitTreeEntry entry1)
	{
		final String name = entry1.getName();
		return ".gitignore".equals(name) || ".gitattributes".equals(name) ||
			".gitsvnextmodules".equals(name);
	}

	@NotNull
	private String readEntryContent(@NotNull GitSvnRepository r, @NotNull GitTreeEntry bgEntry)
	{
		// The whole blob is read into memory and decoded with the platform default charset.
		return bgEntry.isExpanded() ? "<MISSING>" : new String(r.readBlob(bgEntry.getCommit()));
	}

	private boolean entriesEqual(@NotNull GitTreeEntry l, @NotNull GitTreeEntry r)
	{
		// Two entries are equal only if their status, name and object id all match.
		if (l.getStatus() != r.getStatus())
			return false;
		if (!l.getName().equals(r.getName()))
			return false;
		if (!CompareUtils.areEqual(l.getCommit(), r.getCommit()))
			return false;
		return true;
	}

	@NotNull
	private CommitHash findJoinCommit(@NotNull GitSvnRepository main, @NotNull VcsType svnRemote, @NotNull BranchBinding svnBranch, long rev)
		throws GitException
	{
		// A missing remote config or a missing commit at the revision both end in a GitException
		// asking for a fresh clone.
		final SvnRemoteConfig config = main.getRemotes().findRemote(svnRemote);
		if (config == null)
			throw new GitException("Cannot find remote " + svnRemote + " in the repostiory at " + main.getLayout().getWorkDir() + ".\n" + "Re-clone the repository from scratch.");

		final SvnRemote remote = main.createRemoteSession(config);
		final RevisionHistory branch = remote.getBranch(svnBranch.getRemoteRef());
		CommitHash commit = branch.getAt(rev);

		if (commit == null)
			throw new GitException("Cannot find revision " + rev + ", branch " + svnBranch.getLocal()
							 + " in repository at " + main.getLayout().getWorkDir() + ".\nRe-clone the repository from scratch.");

		return commit;
	}

	private void setSvnRemoteConfig(SvnRemote svnRemote, VcsType svnRemoteUuid)
	{
		SvnRemoteSettings cfg = svnRemote.loadConfig();
		// Both sections are keyed by the remote id's string form.
		cfg.unsetSection("svn-remote", svnRemoteUuid.toString());
		cfg.unsetSection("svn-git-remote", svnRemoteUuid.toString());
		cfg.save();
	}

	private void rewriteCommits(ProgressListener2 progress, MemoryRebaseState rev)
	{
		CommitOperation2 rebase;
		// The rewrite is driven by the revision map; the backup step is skipped, and pending state
		// is kept.
		rebase = new CommitOperation2(repository, rev, objectCopier);
		rebase.setState(new ReachableRefTracker(repository, objectCopier, null));
		rebase.setSkipBackup(true);
		rebase.setKeepPending(true);
		rebase.run(progress);
	}

	@Override
	protected void prepare()
	{
	}

	/**
	 * Seeds the map with the commit of every ref in main, then lets mapCommits pair main commits
	 * with background commits by SVN revision.
	 */
	private MemoryRebaseState buildRevisionMap(long svnRevision, VcsType oldRemote, VcsType svnRemote, BranchBinding binding)
	{
		MemoryRebaseState rev = new MemoryRebaseState();
		for (GitRef ref : repository.listRefs())
		{
			CommitHash hash = repository.requireRefCommit(ref);
			rev.add(hash);
		}

		mapCommits(rev, oldRemote, svnRemote, binding, svnRevision);
		return rev;
	}

	private void mapCommits(MemoryRebaseState rev, VcsType mainUuid, VcsType svnRemote, BranchBinding binding, long svnRevision)
	{
		final SvnRemoteConfig mainRemote = repository.getRemotes().findRemote(mainUuid);
		final SvnRemoteConfig bgRemote = getBackgroundRepo().getRemotes().findRemote(svnRemote);
		final SvnRemote mainSession = repository.createRemoteSession(mainRemote);
		final SvnRemote bgSession = getBackgroundRepo().createRemoteSession(bgRemote);
		final GitRef localRef = binding.getRemoteRef();
		GitRef remoteRef = localRef;
		final CommitObjectStore mainIdx = repository.getRemoteTracker();
		final CommitObjectStore bgIdx = getBackgroundRepo().getRemoteTracker();

		// Lists every index record from revision 0 up to Long.MAX_VALUE, with both bounds
		// inclusive.
		LongRange range = new LongRange(0L, RangeBound.INCLUDING, Long.MAX_VALUE, RangeBound.INCLUDING, Long.MAX_VALUE);
		// Main and background are queried with the same ref name, because remoteRef and localRef
		// are the same object.
		List<RevisionRecord> mainRevisions = mainIdx.listEntries(mainSession.getUuid(), remoteRef.getName(), range);
		LongRange range1 = new LongRange(0L, RangeBound.INCLUDING, Long.MAX_VALUE, RangeBound.INCLUDING, Long.MAX_VALUE);
		List<RevisionRecord> bgRevisions = bgIdx.listEntries(bgSession.getUuid(), localRef.getName(), range1);
		pairRevisions(rev, mainRevisions, bgRevisions);
	}

	// maps each main commit to the background commit of the same SVN revision
	private void pairRevisions(MemoryRebaseState rev, List<RevisionRecord> mainRevisions, List<RevisionRecord> targetRevisions)
	{
		// The inner scan is a full pass, so a main record is paired with every background record
		// of the same revision. Example: main {5→A, 6→B} and background {5→X} insert A→X and put A
		// in done, while B stays as seeded.
		final List<CommitHash> done = new ArrayList<CommitHash>();
		for (RevisionRecord mainRev : mainRevisions)
		{
			final long revision = mainRev.getRevision();
			for (RevisionRecord c : targetRevisions)
				if (c.getRevision() == revision)
				{
					CommitHash mainHead = mainRev.getCommit();
					rev.insert(mainHead, c.getCommit());
					done.add(mainHead);
				}
		}
		// Removal runs after both loops, so the lists being iterated are never changed during the
		// pass.
		for (CommitHash head : done)
			rev.remove(head);
	}


	/**
	 * For each background ref file that has a branch binding: if the background has index records,
	 * main's entry is cleared, the background records are written into it, and then main's records
	 * are written with each commit replaced by its mapped commit when rev has one. The background
	 * entry is cleared afterwards. If only main has records, main's entry is cleared. Both indexes
	 * are keyed by the main remote's uuid.
	 */
	private void rewriteRevisionProps(VcsType oldRemoteUuid, VcsType newRemoteUuid, MemoryRebaseState rev)
	{
		final SvnRemoteConfig mainRemoteConfig = repository.getRemotes().findRemote(oldRemoteUuid);
		final SvnRemoteConfig targetRemoteConfig = getBackgroundRepo().getRemotes().findRemote(newRemoteUuid);
		final BaseTree tree = targetRemoteConfig.getBranchSpec();
		final SvnRemote mainRemote = repository.createRemoteSession(mainRemoteConfig);
		final LongRange allRevisions = new LongRange(0L, RangeBound.INCLUDING, Long.MAX_VALUE, RangeBound.EXCLUDING, -1L);
		for (GitRef ref : getBackgroundRepo().listRepositoryFiles())
		{
			final BranchBinding binding = tree.findRefBinding(ref);
			if (binding == null)
				continue;
			final GitRef mainRef = ref;
			final String mainUuid = mainRemote.getUuid();
			final LongRange range = new LongRange(0L, RangeBound.INCLUDING, Long.MAX_VALUE, RangeBound.EXCLUDING, 1L);
			final CommitObjectStore mainIdx = repository.getRemoteTracker();
			final CommitObjectStore targetIdx = getBackgroundRepo().getRemoteTracker();
			// These two lookups serve only as emptiness tests on each index.
			final boolean recordOnMain = !mainIdx.listEntries(mainUuid, mainRef.getName(), range).isEmpty();
			final boolean recordOnTarget = !targetIdx.listEntries(mainUuid, ref.getName(), range).isEmpty();
			if (recordOnTarget)
			{
				final List<RevisionRecord> mainRevisions = mainIdx.listEntries(mainUuid, mainRef.getName(), allRevisions);
				final List<RevisionRecord> targetRevisions = targetIdx.listEntries(mainUuid, ref.getName(), allRevisions);
				mainIdx.removeEntry(mainUuid, mainRef.getName());
				for (RevisionRecord targetRevision : targetRevisions)
				{
					final long targetRev = targetRevision.getRevision();
					final CommitHash targetCommit = targetRevision.getCommit();
					mainIdx.findEntry(mainUuid, mainRef.getName(), targetRev, targetCommit);
				}
				for (RevisionRecord mainRevision : mainRevisions)
				{
					final long mainRev = mainRevision.getRevision();
					final CommitHash mainCommit = mainRevision.getCommit();
					final CommitHash newCommit = rev.getNext(mainCommit);
					// A main commit with no mapped successor is written back unchanged.
					mainIdx.findEntry(mainUuid, mainRef.getName(), mainRev, newCommit != null ? newCommit : mainCommit);
				}
				targetIdx.removeEntry(mainUuid, ref.getName());
			}
			else if (recordOnMain)
			{
				mainIdx.removeEntry(mainUuid, mainRef.getName());
			}
		}
	}

	/**
	 * Moves every bound background ref into main and deletes it from the background. The detached
	 * branch's ref is the one exception: it is only deleted. Both repositories are reopened so
	 * that the changed refs are visible afterwards.
	 */
	private void cleanUpReferences(VcsType mainUuid, BranchBinding branch, VcsType backupRemoteUuid)
	{
		final SvnRemoteConfig targetRemoteConfig = getBackgroundRepo().getRemotes().findRemote(backupRemoteUuid);
		final BaseTree baseTree = targetRemoteConfig.getBranchSpec();
		for (GitRef ref : getBackgroundRepo().listRefs())
		{
			if (baseTree.findRefBinding(ref) == null)
				continue;

			final GitRef localRef = ref;
			// The detached branch is not copied into main. Only its background ref is passed to
			// deleteRef.
			if (localRef.equals(branch.getRemoteRef()))
			{
				RefUpdater.deleteRef(getBackgroundRepo(), ref);
				continue;
			}

			final RefOrCommitId update = getBackgroundRepo().findRef(ref);
			RefUpdater.applyChange(repository, localRef, update);
			RefUpdater.deleteRef(getBackgroundRepo(), ref);
		}

		repository.reopenRepository();
		getBackgroundRepo().reopenRepository();
	}

	/**
	 * For each bound ref, an existing background unhandled log is copied over main's and the
	 * source is deleted. Otherwise, main's own log for that ref is deleted, so main never keeps a
	 * log that the background no longer has.
	 */
	private void moveFiles(VcsType oldRemoteUuid, VcsType svnRemote, BranchBinding branch)
	{
		final SvnRemoteConfig targetRemoteConfig = getBackgroundRepo().getRemotes().findRemote(svnRemote);
		final BaseTree baseTree = targetRemoteConfig.getBranchSpec();
		Collection<GitRef> files = getBackgroundRepo().listRepositoryFiles();

		RepoPaths mainLayout = repository.getLayout();
		RepoPaths targetRepo = getBackgroundRepo().getLayout();

		for (GitRef ref : files)
		{
			if (baseTree.findRefBinding(ref) == null)
				continue;

			final GitRef localRef = ref;
			File source = targetRepo.getUnhandledLogFile(ref);
			File destination = mainLayout.getUnhandledLogFile(localRef);
			if(source != null && source.exists() && destination != null)
			{
				// The parent directory may not exist yet in main.
				FileUtils3.ensureDirectory(destination.getParentFile());
				FileUtils3.copyInto(source, destination);
				source.delete();
			}
			else if(destination != null && destination.exists()) // clear the file
				destination.delete();
		}
	}

	/**
	 * Opens the background repository from the layout's detached directory on first call and
	 * returns the cached instance after that.
	 */
	private GitSvnRepository getBackgroundRepo()
	{
		if (backgroundRepo == null)
		{
			File detachedFetchDir = repository.getLayout().getDetachedRepositoryDir();
			backgroundRepo = repository.reopen(detachedFetchDir);
		}
		return backgroundRepo;
	}

	private void deleteRepository(GitSvnRepository backgroundRepo)
	{
		File dir = backgroundRepo.getLayout().getWorkDir();
		// The repository is closed before its directory is removed.
		backgroundRepo.close();
		FileUtils3.deleteAll(dir);
	}

	private void dumpTree(String title, TreeNode2 tree, GitSvnRepository main)
	{
		Diagnostics.getLogger().info(title);
		dumpTreeEntries(tree, "", main);
	}

	/**
	 * Logs the tree recursively, indenting each level by two spaces, and reads every subtree from
	 * main just before it is printed.
	 */
	private void dumpTreeEntries(TreeNode2 tree, String prefix, GitSvnRepository main)
	{
		Diagnostics.getLogger().info(prefix + tree.getName() + "  " + tree.getCommit());
		for(GitTreeEntry entry:tree)
		{
			if(entry.getStatus() == EntryType.TREE)
			{
				TreeNode2 subTree = (TreeNode2) entry;
				try
				{
					// Never executes; it only makes the GitException catch clause below legal.
					if (false) throw (GitException) null;
					subTree.readTree(main, subTree.getCommit(), false);
				}
				catch(GitException e)
				{
					throw new GitRuntimeException();
				}
				dumpTreeEntries(subTree, prefix + "  ", main);
			}
			else
			{
				try
				{
					if (false) throw (GitException) null;
					Diagnostics.getLogger().info(prefix + "  " + entry.getName() + " " + entry.getCommit() + " " + entry.getStatus() + " ");
				}
				catch(GitException e)
				{
					throw new GitRuntimeException();
				}
			}
		}
	}
}
