/*
 * Diffs a revision's tree against its parents' trees with a JGit TreeWalk and reports each path
 * change to a callback as a DiffEntry2. walk converts ids to specs and calls walkTrees. walkTrees
 * checks that every tree resolves to a nonzero id, then either reports every path as added when
 * there are no parents, or walks all trees together, optionally using one rename index per parent.
 * setupWalk resets the single shared TreeWalk and adds parent trees before the revision's tree.
 * emitChange classifies each path for one parent from raw modes and object ids and applies rename
 * data.
 */
package norterex;

import java.io.IOException;
import lombok.SneakyThrows;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheIterator;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.AndTreeFilter;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeDiffWalker
{
	private static final Logger2 LOG = LoggerFactory.getLogger("norterex.log.treewalker");

	private final GitRepository2 repoContext;
	private final boolean detectRenames;
	private final boolean reportUnchangedFiles;

	/**
	 * Built once per walker and queried with a two-tree walk per parent when renames are detected.
	 */
	private final RenameFinder renameDetector;

	/**
	 * @param reportUnchangedFiles if true, unchanged files are reported as well
	 */
	public TreeDiffWalker(GitRepositoryHandle repository, boolean detectRenames, boolean reportUnchangedFiles)
	{
		// Wraps the handle's repository in a new GitRepository2.
		this(new GitRepository2(repository.getRepository()), detectRenames, reportUnchangedFiles);
	}

	public TreeDiffWalker(
		GitRepository2 repoContext,
		boolean detectRenames,
		boolean reportUnchangedFiles)
	{
		this.repoContext = repoContext;
		this.detectRenames = detectRenames;
		this.reportUnchangedFiles = reportUnchangedFiles;
		renameDetector = RenameFinder.create(repoContext);
	}

	@SneakyThrows
	public void walk(
		@NotNull List/*Revision*/ parentRevs,
		@NotNull TextSource2 rev,
		@NotNull CommandCallback callback)
	{
		List/*<RevisionSpec>*/ parentSpecs = new ArrayList();
		for(Iterator it = parentRevs.iterator(); it.hasNext(); )
		{
			parentSpecs.add(RevisionSpec.of((TextSource2)it.next()));
		}
		walkTrees(parentSpecs, RevisionSpec.of(rev), callback);
	}

	/**
	 * @return {@code true} if successful, {@code false} if an error occured
	 */
	@SneakyThrows
	public boolean walkTrees(
		@NotNull List/*RevisionSpec*/ parentRevs,
		@NotNull RevisionSpec rev,
		@NotNull CommandCallback callback) throws OperationCancelledException
	{
		LOG.info("Walking " + parentRevs + " to " + rev + " (reportUnchangedFiles=" + reportUnchangedFiles + ")");

		for(Iterator it = parentRevs.iterator(); it.hasNext(); )
		{
			RevisionSpec parent = (RevisionSpec)it.next();

			// The first invalid tree ends the walk with false before anything reaches the
			// callback.
			if(!isValidTree(parent, repoContext))
			{
				LOG.warn("Invalid tree '" + parent + "' encountered.");
				return false;
			}
		}

		if(!isValidTree(rev, repoContext))
		{
			LOG.warn("Invalid tree '" + rev + "' encountered.");
			return false;
		}

		RevisionSpec[] parents = (RevisionSpec[])parentRevs.toArray(new RevisionSpec[parentRevs.size()]);
		try
		{
			TreeWalk treeWalk = repoContext.newTreeWalk();
			// The revision tree's index comes from this first setup; with no parents it is 0, and
			// the walk holds only that tree.
			int revIndex = setupWalk(parents, rev, reportUnchangedFiles, treeWalk, repoContext);
			if(parents.length == 0)
			{
				while(treeWalk.next())
				{
					callback.checkCancelled();
					UnixPath path = UnixPath.fromString(treeWalk.getPathString());
					EntryKind kind = EntryKind.fromFileMode(treeWalk.getFileMode(0));
					// Parentless case: every path of the revision's tree is reported as ADDED with
					// a null parent and no rename entry.
					callback.visit(new DiffEntry2(null, rev, path, treeWalk.getRawPath(), kind, DiffChangeType.ADDED, null));
				}
			}
			else
			{
				List/*<RenameIndex>*/ renames;
				if(detectRenames)
				{
					renames = new ArrayList();
					// Rename indexes are computed one parent at a time on a two-tree walk of that
					// parent and the revision, so renames.get(i) belongs to parents[i].
					for(int i = 0; i < parents.length; i++)
					{
						setupWalk(new RevisionSpec[]{ parents[i] }, rev, reportUnchangedFiles, treeWalk, repoContext);
						RenameIndex index = renameDetector.findRenames(treeWalk);
						renames.add(index);
					}
				}
				else
					renames = null;

				// Rename detection reconfigured and consumed the shared TreeWalk, so all trees are
				// added again; the revision's index must match the first setup.
				int r = setupWalk(parents, rev, reportUnchangedFiles, treeWalk, repoContext);
				Assertions.check(revIndex == r);

				while(treeWalk.next())
				{
					callback.checkCancelled();
					// Each path yields up to one entry per parent; for example, a merge with two
					// parents can report the same path twice, once against each parent.
					for(int i = 0; i < parents.length; i++)
					{
						emitChange(
							treeWalk,
							i,
							revIndex,
							callback,
							parents[i],
							rev,
							renames != null ? (RenameIndex)renames.get(i) : null,
							reportUnchangedFiles);
					}
				}
			}
		}
		catch(IOException ex)
		{
			throw new NorteRexException(ex);
		}
		return true;
	}

	@SneakyThrows
	private static boolean isValidTree(@NotNull RevisionSpec rev, @NotNull GitRepository2 repo)
	{
		// The index spec is always accepted; a revision is valid unless its commit's tree id is
		// the zero id.
		if(rev == RevisionSpec.INDEX)
		{
			return true;
		}
		else
		{
			TextSource2 ref = rev.getRevision();
			ObjectId tree = resolveTree(ObjectIds.toObjectId(ref), repo);

			if(ObjectId.zeroId().equals(tree))
			{
				LOG.warn("Zero tree ID encountered for '" + ref + "'.");
				return false;
			}
			else
			{
				return true;
			}
		}
	}

	/**
	 * @return the index of the 'rev' tree within the {@code treeWalk}
	 */
	@SneakyThrows
	private static int setupWalk(
		@NotNull RevisionSpec[] parentRevs,
		@NotNull RevisionSpec rev,
		boolean reportUnchangedFiles,
		@NotNull TreeWalk treeWalk,
		@NotNull GitRepository2 repoContext)
	{
		// Recursive mode makes the walk return files inside subdirectories instead of the subtrees
		// themselves.
		treeWalk.setRecursive(true);
		// reset drops the trees added by an earlier setup, which lets the same TreeWalk be set up
		// several times.
		treeWalk.reset();

		// Unless unchanged files are reported, ANY_DIFF keeps only paths that differ between the
		// added trees.
		TreeFilter treeFilter = !reportUnchangedFiles ? TreeFilter.ANY_DIFF : null;

		for(int i = 0; i < parentRevs.length; i++)
		{
			RevisionSpec parentRev = parentRevs[i];

			TreeFilter tmp = addTreeFilter(parentRev, treeWalk, repoContext);

			if(tmp != null)
			{
				if(treeFilter != null)
					treeFilter = AndTreeFilter.create(tmp, treeFilter);
				else
				{
					treeFilter = tmp;
				}
			}
		}

		// add tree filter for rev
		TreeFilter tmp = addTreeFilter(rev, treeWalk, repoContext);
		if(tmp != null)
		{
			if(treeFilter != null)
				treeFilter = AndTreeFilter.create(tmp, treeFilter);
			else
				treeFilter = tmp;
		}

		if(treeFilter != null)
			treeWalk.setFilter(treeFilter);

		// Parents are added first, so the revision's tree is last; for example, two parents give a
		// tree count of 3 and an index of 2.
		int ret = treeWalk.getTreeCount() - 1;
		return ret;
	}

	@Nullable
	@SneakyThrows
	private static TreeFilter addTreeFilter(
		@NotNull RevisionSpec parentRev,
		@NotNull TreeWalk treeWalk,
		@NotNull GitRepository2 repoContext)
	{
		// The index spec adds the repository's DirCache as a tree; any other spec is resolved to
		// its commit's tree and parsed.
		if(parentRev == RevisionSpec.INDEX)
		{
			DirCache dirCache = DirCache.read(repoContext.getRepository());
			treeWalk.addTree(new DirCacheIterator(dirCache));
			return null;
		}
		else
		{
			ObjectId tree = resolveTree(ObjectIds.toObjectId(parentRev.getRevision()), repoContext);
			Assertions.checkNotNull(ObjectId.zeroId().equals(tree));
			CanonicalTreeParser p = new CanonicalTreeParser();
			// The parser reads objects through the walk's own object reader.
			p.reset(treeWalk.getObjectReader(), tree);
			treeWalk.addTree(p);
			return null;
		}
	}

	@SneakyThrows
	private static ObjectId resolveTree(ObjectId target, GitRepository2 repoContext)
	{
		try
		{
			ObjectReader reader = repoContext.newReader();
			// A missing commit ends the walk with an exception naming the id.
			RevCommit commit = GitRepositoryHandle.requireCommit(reader, target);
			if(commit == null)
				throw new NorteRexException("Commit '" + target + "' not found in repository.");
			// The commit's root tree id replaces the commit id as the result.
			target = commit.getTree().getId();
			return target;
		}
		catch(IOException ex)
		{
			throw new NorteRexException(ex);
		}
	}

	private static void emitChange(
		TreeWalk treeWalk,
		int i,
		int revIndex,
		CommandCallback callback,
		@Nullable RevisionSpec parentRev,
		@NotNull RevisionSpec rev,
		@Nullable RenameIndex renames,
		boolean reportUnchangedFiles)
	{
		// These are the raw modes of the current path in parent i and in the revision; a tree
		// lacking the path gives the MISSING bits.
		int parentMode = treeWalk.getRawMode(i);
		int thisMode = treeWalk.getRawMode(revIndex);
		// NEW stays only when neither side lacks the path alone, the object ids match and the
		// modes match, which here marks the path as unchanged.
		DiffChangeType status = DiffChangeType.NEW;
		if(parentMode == FileMode.MISSING.getBits() && thisMode != FileMode.MISSING.getBits())
		{
			status = DiffChangeType.ADDED;
		}
		else if(parentMode != FileMode.MISSING.getBits() && thisMode == FileMode.MISSING.getBits())
		{
			status = DiffChangeType.DELETED;
		}
		else if(!treeWalk.idEqual(i, revIndex))
		{
			// A changed file content gets MODIFIED_IN_INDEX; a file that only became executable
			// keeps its id, so it reaches the mode check and gets MODIFIED.
			status = DiffChangeType.MODIFIED_IN_INDEX;
		}
		else if(parentMode != thisMode)
		{
			status = DiffChangeType.MODIFIED;
		}

		RenameCopyEntry renameOrCopy = null;
		UnixPath path = UnixPath.fromString(treeWalk.getPathString());

		// Changed paths are looked up in this parent's rename index by old and by new path.
		// Unchanged paths are dropped unless unchanged files are reported.
		if(status != DiffChangeType.NEW)
		{
			if(LOG.isInfoEnabled())
				LOG.info("  Path " + path + ": " + status);

			RenameCopyEntry renameByOldPath = renames != null ? renames.getByOldPath(path) : null;
			RenameCopyEntry renameByNewPath = renames != null ? renames.getByNewPath(path) : null;
			if(renameByOldPath != null)
			{
				LOG.info("   rename by old path: " + renameByOldPath);

				/* This path is the old path of a rename:
				 * a delete is skipped, a mode change is reported as an ADD.
				 */
				if(!renameByOldPath.isCopy())
				{
					if(status == DiffChangeType.DELETED)
					{
						// the rename is reported by its new path
						return;
					}
					else if(parentMode != thisMode)
					{
						// With the parent cleared, the entry is reported as an addition with
						// nothing to compare against.
						parentRev = null;
						status = DiffChangeType.ADDED;
					}
					else
					{
						LOG.warn(
							"Strange renamed detected " + "(path=" + path + ";statusType=" + status + ";"
								+ "parentRevMode=" + parentMode + ";thisRevMode=" + thisMode + ";"
								+ "renameByOldPath=" + renameByOldPath + ";renameInformation=" + renameByNewPath
								+ ")");
					}
				}
			}

			if(renameByNewPath != null)
			{
				LOG.info("   rename by new path: " + renameByNewPath);
				if(renameByNewPath.isCopy())
				{
					// A copy target becomes COPIED whatever its score.
					status = DiffChangeType.COPIED;
				}
				else
				{
					// A rename scoring exactly 100 becomes REMOVED, and any other score becomes
					// RENAMED.
					status = renameByNewPath.getScore() == 100 ? DiffChangeType.REMOVED : DiffChangeType.RENAMED;
				}
			}

			// Only the new-path entry is attached to the DiffEntry2; it is null when the path is
			// not a rename or copy target.
			renameOrCopy = renameByNewPath;
		}
		else if(!reportUnchangedFiles)
			return;

		// The revision's mode gives the entry kind unless the path is missing there; for example,
		// a deleted file takes its kind from the parent's mode.
		FileMode rawMode = treeWalk.getFileMode(revIndex);
		if(rawMode == null || rawMode == FileMode.MISSING)
			rawMode = treeWalk.getFileMode(i);

		EntryKind kind = EntryKind.fromFileMode(rawMode);
		DiffEntry2 entry = new DiffEntry2(parentRev, rev, path, treeWalk.getRawPath(), kind, status, renameOrCopy);
		callback.visit(entry);
	}
}
