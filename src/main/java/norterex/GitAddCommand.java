/*
 * Stages paths by sorting them parent-first and splitting them into three groups: existing paths
 * to add, missing paths to remove, and paths below a symlinked folder to drop from the index only.
 * It then runs git add, git rm and git rm --cached in batches, giving each non-empty group one
 * progress sub-range. Symlinks queued for adding earlier in the loop are remembered, so files
 * below them are left out of the cached removal.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class GitAddCommand extends FileCommand {

	public GitAddCommand(@NotNull RepositoryRoot repository, @NotNull GitRunner runner) {
		super(repository, runner);
	}

	/**
	 * adds the paths to the staging area
	 *
	 * @param paths           = the paths to add
	 * @param all             = true to add with --force, otherwise with --update
	 * @param removeDeleted   = true to remove missing files and files below symlinked folders from the index
	 * @param commandListener = the call back object exchanged between command line and user
	 */
	public void add(List paths, boolean all, boolean removeDeleted, @NotNull CommandListener commandListener, ProgressMonitor progress) throws NorteRexException {
		RepositoryRoot repository = getRepository();

		List<File> paths2Add = new ArrayList<>();
		List<File> paths2Remove = new ArrayList<>();
		List<File> paths2RemoveCached = new ArrayList<>();
		Set<File> addedSymlinks = new HashSet<>();

		// Parent-first order makes sure a symlinked folder is recorded in addedSymlinks before any
		// file below it reaches hasSymlinkedParent.
		List<File> files = toRepoFiles(CollectionUtils.sortedCopy(paths, PathComparator.PARENT_FIRST));

		for (File file : files) {
			// A missing file is never added; it is dropped unless removeDeleted puts it in the rm
			// group.
			if (!FileAttributeUtils.exists(file)) {
				if (removeDeleted)
					paths2Remove.add(file);
				continue;
			}

			if (isInsideSymlink(file, repository)) {
				// A file below a symlink that this same call is adding is skipped rather than
				// removed from the index.
				if (removeDeleted && !hasSymlinkedParent(file, addedSymlinks, repository))
					paths2RemoveCached.add(file);
				continue;
			}

			if (Files.isSymbolicLink(file.toPath()))
				addedSymlinks.add(file);

			paths2Add.add(file);
		}

		// Counts only non-empty groups. For example, adds plus cached removals give total 2: the
		// add runs in sub-range 0 of 2 and rm --cached in 1 of 2.
		int total = 0;
		if (paths2Add.size() > 0)
			total++;
		if (paths2Remove.size() > 0)
			total++;
		if (paths2RemoveCached.size() > 0)
			total++;

		int current = 0;
		if (paths2Add.size() > 0) {
			List<String> arguments = new ArrayList<>();
			// --update only stages changes to files git already tracks, while --force also stages
			// ignored files.
			if (all)
				arguments.add("--force");
			else
				arguments.add("--update");
			runInBatches("add", paths2Add, arguments, commandListener, RangedProgressMonitor.subRangeStarted(progress, current++, total));
		}

		if (paths2Remove.size() > 0)
			runInBatches("rm", paths2Remove, null, commandListener, RangedProgressMonitor.subRangeStarted(progress, current++, total));

		if (paths2RemoveCached.size() > 0)
			runInBatches("rm", paths2RemoveCached, Collections.singletonList("--cached"), commandListener, RangedProgressMonitor.subRangeStarted(progress, current, total));
	}

	/**
	 * Checks whether the file lies below a symlinked folder inside the repository.
	 */
	private static boolean isInsideSymlink(File file, RepositoryRoot repository)
			throws NorteRexException {
		Path path;
		try {
			path = file.toPath();
		} catch (InvalidPathException e) {
			throw new NorteRexException(e);
		}
		// a path equal to its real path contains no symlink
		try {
			// add checks that the file exists before calling this, since toRealPath throws
			// IOException for a missing file.
			Path real = path.toRealPath();
			if (real.equals(path))
				return false;
		} catch (IOException e) {
			throw new NorteRexException(e);
		}
		Path rootPath = repository.getDirectory().toPath();
		Path parent = path.getParent();
		// The walk stops at the repository root, so symlinks above the root never count.
		while (parent != null && !parent.equals(rootPath)) {
			if (!Files.isSymbolicLink(parent)) {
				parent = parent.getParent();
				continue;
			}
			Log.debug("Encountered symbolic link parent '" + parent + "' for '" + file + "'.");
			return true;
		}
		// A null parent means the walk passed the top of the path without equalling the root; the
		// result is still false.
		if (parent == null) {
			Log.warn("Didn't encounter root while searching hierachy up for symlinks.");
		}
		return false;
	}

	private static boolean hasSymlinkedParent(File file, Set<File> addedSymlinks, RepositoryRoot repository) {
		File rootFile = repository.getDirectory();
		File parent = file.getParentFile();
		// Compares File objects by path, matching the form in which addedSymlinks was filled from
		// the sorted repository files.
		while (parent != null && !parent.equals(rootFile)) {
			if (!addedSymlinks.contains(parent)) {
				parent = parent.getParentFile();
				continue;
			}

			return true;
		}

		if (parent == null)
			Log.warn("Didn't encounter root while searching hierachy up for added symlinks.");

		return false;
	}
}
