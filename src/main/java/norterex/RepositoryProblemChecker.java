/*
 * Static helpers for a repository refresh. computeScanRange decides which worktree directories to
 * rescan: in simple mode it widens the range from differences between an old and current index
 * snapshot, then coarsens it to parent ranges until it has 100 entries or fewer. checkCommit runs
 * replace-ref, git-svn and worktree-layout checks in that order and stops at the first that
 * returns true; a check returns true only after reporting to the ProblemReporter.
 * reportSlowOperation classifies a slow refresh from rename and scan timings.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.CoreConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryProblemChecker{

	public static final Logger2 statisticsLog = LoggerFactory.getLogger("norterex.local.statistics");
	private static final Logger2 refreshLog = LoggerFactory.getLogger("norterex.local.refresh");
	/**
	 * Threshold compared against millisecond rename plus scan times, read from a system property
	 * with bounds 0 and Integer.MAX_VALUE and default 3000.
	 */
	private static final long durationWarningLimit = SystemProps.getIntProperty("model.refresh.renameDetection.durationWarningLimit", 0, Integer.MAX_VALUE, 3000);

	/**
	 * Opens a working-tree scanner over the index, possibly adds entries to the caller's
	 * scanRange, and bounds the range's size. It then initializes the scanner with a path filter
	 * for the final paths and returns the scanner together with the range actually used.
	 * IOException is wrapped in NorteRexException.
	 */
	@NotNull
	public static BlockSplit computeScanRange(@NotNull final GitRepositoryHandle repository, @NotNull final DirCacheIndex index, @NotNull final ScanFactory scanRange, @NotNull final RepoSession session, @NotNull final CancelFlag cancelFlag, @Nullable final IndexSnapshot oldState, final boolean simpleMode)
		throws NorteRexException{
		try{
			if (false) throw (IOException) null;
			final WorkingTreeScanner treeWalk = WorkingTreeScanner.open(index, session);

			final StatusScanner worktreeState = treeWalk.getTreeState();
			final IndexSnapshot currentState = worktreeState.getIndexSnapshot();

			// Only in simple mode with a previous snapshot; otherwise the caller's range is used
			// as given.
			if ((simpleMode) && (oldState != null)){
				final Set modifiedPaths = new HashSet();

				// Keep the parent directory of each path that oldState.diffEntries returns against
				// the current snapshot.
				for (final Iterator iterator = oldState.diffEntries(currentState).iterator(); iterator.hasNext(); ){
					final UnixPath path = (UnixPath) iterator.next();
					modifiedPaths.add(path.requireParent());
				}

				// Same for tree differences, which need the underlying repository.
				for (final Iterator iterator = oldState.diffTrees(currentState, repository.getRepository()).iterator(); iterator.hasNext(); ){
					final UnixPath path = (UnixPath) iterator.next();
					modifiedPaths.add(path.requireParent());
				}

				// every modified directory together with all of its ancestors
				final Set globalPaths = new HashSet();
				for (final Iterator iterator = modifiedPaths.iterator(); iterator.hasNext(); ){
					UnixPath path = (UnixPath) iterator.next();
					// Stops climbing once a directory is already present, since its ancestors were
					// added with it. For example, with a/b and a/c, the walk from a/c adds a/c and
					// stops at a, already added from a/b.
					while ((path != null) && (globalPaths.add(path))){
						path = path.getParent();
					}
				}

				for (final Iterator iterator = globalPaths.iterator(); iterator.hasNext(); ){
					final UnixPath modifiedPath = (UnixPath) iterator.next();
					// Each collected directory is added with depth IMMEDIATES.
					scanRange.addStatus(modifiedPath, DepthLevel.IMMEDIATES);
				}
			}

			ScanFactory actualScanRange = scanRange;

			// Each round replaces the range with its parent range; the loop ends once rangeSize is
			// 100 or less.
			while (ScanFactory.rangeSize(actualScanRange) > 100){
				refreshLog.debug("Replacing infinite ranges to scan from " + actualScanRange + " by parent ranges.");
				actualScanRange = ScanFactory.parentRange(actualScanRange);
			}

			// The returned BlockSplit carries this range rebuilt from the final paths.
			actualScanRange = ScanFactory.create(actualScanRange.getPaths());

			// The exact scanned paths are logged at info level only in trial builds.
			if (BuildInfo5.getInstance().isTrial()) refreshLog.info("For " + repository.getDirectory() + " scanning actually " + actualScanRange.getPaths());

			treeWalk.initialize(new ScanPathFilter(actualScanRange.getPaths(), treeWalk.isIgnoreCase()), session, cancelFlag, session.getStatusCache());

			return new BlockSplit(treeWalk, actualScanRange);
		} catch (final IOException e){
			throw new NorteRexException(e);
		}
	}

	/**
	 * Short-circuit && runs checkReplaceRefs, then checkSvnCompatibility, then
	 * checkWorktreeLayout. reportProblems runs only when all three return false, and finishCheck
	 * runs either way. Elapsed time goes to the statistics log at debug level.
	 */
	public static void checkCommit(final ProblemReporter reporter, final GitConfigReader configReader, final UnixPath repoAsSubmodulePath, final GitRepositoryHandle repository, final GitRepoSnapshot commit) throws NorteRexException{
		final long start = System.currentTimeMillis();
		if ((!checkReplaceRefs(repoAsSubmodulePath, repository, reporter)) && (!checkSvnCompatibility(repoAsSubmodulePath, repository, configReader, reporter)) && (!checkWorktreeLayout(repoAsSubmodulePath, repository, reporter))){
			reporter.reportProblems(commit);
		}
		reporter.finishCheck(commit);
		final long end = System.currentTimeMillis();
		statisticsLog.debug("Checking " + commit.getName() + " for problems took " + (end - start) + "ms.");
	}

	public static void reportSlowOperation(final UnixPath repoAsSubmodulePath, final RenameResult timingInfo, final ProblemReporter reporter, final StatusCacheHolder scanRange){
		final long renameMillis = timingInfo.getRenameTime();
		final long scanMillis = timingInfo.getScanTime();

		// Nothing is reported within the limit, e.g. 1000 + 1500 = 2500 ms against the default
		// 3000.
		if (renameMillis + scanMillis <= durationWarningLimit) return;

		// Equal times fall to the else branch and count as a slow scan.
		if (renameMillis > scanMillis){
			// A rename storm means renames exceed ten times the scan count, e.g. 5000 renames
			// against 400 scans (5000 > 4000); otherwise it is a slow rename.
			if (timingInfo.getRenameCount() > 10L * timingInfo.getScanCount()){
				reporter.reportRenameStorm(((FileRepository2) scanRange.getRepository()).getDirectory(), repoAsSubmodulePath);
			}else{
				reporter.reportSlowRename(((FileRepository2) scanRange.getRepository()).getDirectory(), repoAsSubmodulePath);
			}

		}else{
			reporter.reportSlowScan(((FileRepository2) scanRange.getRepository()).getDirectory(), repoAsSubmodulePath);
		}
	}

	/**
	 * Opens the git-svn repository for the git directory and returns true only when a sub-check
	 * reported a problem. GitException and NorteRexException are logged and give false.
	 */
	private static boolean checkSvnCompatibility(final UnixPath repoAsSubmodulePath, final GitRepositoryHandle repository, final GitConfigReader configReader, final ProblemReporter reporter){
		try{
			if (false) throw (GitException) null;
			if (false) throw (NorteRexException) null;
			final GitSvnRepository headlessRepository = GitSvnRepository.open(((FileRepository2) repository).getDirectory(), null,
				new FileSystemProbe(configReader));
			try{
				// Without remotes there is nothing to check.
				if (!headlessRepository.hasRemotes()) return false;

				final File absoluteFile = ((FileRepository2) repository).getDirectory();

				// The multiple-worktree check runs in every mode. The autocrlf, encoding and
				// empty-index checks run only outside compatibility mode, in that order, stopping
				// at the first that reports.
				if (checkMultipleWorkTrees(absoluteFile, repoAsSubmodulePath, repository, configReader, reporter)) return true;

				if (!headlessRepository.isCompatibilityMode()){
					if (checkAutoCrlf(absoluteFile, repoAsSubmodulePath, headlessRepository, reporter)) return true;

					if (checkEncoding(absoluteFile, repoAsSubmodulePath, headlessRepository, reporter)) return true;

					if (checkEmptyIndex(absoluteFile, repoAsSubmodulePath, headlessRepository, reporter)) return true;

					return false;
				}

				refreshLog.info(absoluteFile + " is git-svn-compatible repository.");

				// In compatibility mode a warning is reported unless
				// norterex.warn-for-compatibility-mode is false. False is returned either way, so
				// checkWorktreeLayout still runs.
				if (!headlessRepository.getMetadata().getBoolean("norterex", "warn-for-compatibility-mode", true)) return false;

				reporter.reportSvnCompatibility(absoluteFile, repoAsSubmodulePath);

				return false;
			} finally{
				// Closed in finally so every return path releases the opened repository.
				headlessRepository.close();
			}
		} catch (final GitException e){
			refreshLog.error(e.getMessage(), e);
			return false;
		} catch (final NorteRexException e){
			refreshLog.error(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Reports when the git-replace warning is enabled and at least one ref exists under
	 * refs/replace/. If no top-most repository can be found, it throws NorteRexException instead
	 * of reporting. IOExceptions are logged and give false.
	 */
	@SneakyThrows
	private static boolean checkReplaceRefs(final UnixPath repoAsSubmodulePath, final GitRepositoryHandle repository, final ProblemReporter reporter){
		try{
			final File repositoryDir = ((FileRepository2) repository).getDirectory();
			final NorteRexConfig config = NorteRexConfig.open(repositoryDir, repository.getFs());
			// Boolean.TRUE.equals treats a null warning setting as disabled.
			if ((Boolean.TRUE.equals(config.getWarning("git-replace"))) && (repository.getRepository().getRefDatabase().getRefs("refs/replace/").size() > 0)){
				final File topRepositoryDir = findTopRepository(repositoryDir, repository.getFs());
				if (topRepositoryDir == null) throw new NorteRexException("Can't determine top-most repository for " + repositoryDir);
				reporter.reportReplaceRefs(repositoryDir, repoAsSubmodulePath);
				return true;
			}
		} catch (final IOException e){
			refreshLog.error(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Checks how the git directory, the worktree and the top-most repository relate, reporting the
	 * first problem found and returning true. The problems are: a Windows worktree with no common
	 * ancestor with the top repository; a nested worktree outside the top repository and its
	 * container; core.worktree resolving elsewhere than the git directory; and inner paths in
	 * core.worktree or the .git file.
	 */
	@SneakyThrows
	private static boolean checkWorktreeLayout(final UnixPath repoAsSubmodulePath, final GitRepositoryHandle repository, final ProblemReporter reporter){
		final File gitDir = ((FileRepository2) repository).getDirectory();
		final File workTree = repository.getWorkTree();
		final File topRepositoryDir = findTopRepository(gitDir, repository.getFs());
		if (topRepositoryDir == null) throw new NorteRexException("Can't determine top-most repository for " + gitDir);
		if ((Platform2.isWindows()) && (FileUtils2.commonAncestor(topRepositoryDir, workTree) == null)){
			reporter.reportWorktreeMismatch(gitDir, workTree, repoAsSubmodulePath);
			return true;
		}

		// A git directory that is itself the top repository skips the nesting check.
		if (!topRepositoryDir.equals(gitDir)){
			UnixPath workTreeAsNestedPath = null;
			try{
				workTreeAsNestedPath = PathUtils2.relativeCanonical(topRepositoryDir, workTree);
			} catch (final IOException e){
				refreshLog.error(e.getMessage());
			}
			// If the worktree is not under the top repository directory, retry relative to that
			// repository's root container. Null from both attempts is reported as a nested
			// worktree.
			if (workTreeAsNestedPath == null){
				final File topRepositoryGitDir = GitRepositoryHandle.getAdminDir(topRepositoryDir);
				final File topRepositoryContainerDir = GitRepositoryHandle.findRepositoryRoot(topRepositoryGitDir, repository.getFs());
				if (topRepositoryContainerDir != null){
					try{
						workTreeAsNestedPath = PathUtils2.relativeCanonical(topRepositoryContainerDir, workTree);
					} catch (final IOException e){
						refreshLog.error(e.getMessage());
					}
				}
			}
			if (workTreeAsNestedPath == null){
				reporter.reportNestedWorktree(gitDir, workTree, GitRepositoryHandle.getAdminDir(topRepositoryDir), repoAsSubmodulePath);
				return true;
			}
		}

		final String configWorktree = ((Config) repository.getConfig()).getString("core", null, "worktree");
		// Without core.worktree there is nothing more to check.
		if (configWorktree == null) return false;
		final File configWorktreePathInfo;
		try{
			configWorktreePathInfo = GitRepositoryHandle.resolveFile(repository.getGitDir(), configWorktree);
		} catch (final IOException e){
			refreshLog.warn(e.getMessage());
			return false;
		}
		// Compared as given and then canonically, so two spellings of the same directory are not
		// reported.
		if ((!Objects.equals(gitDir, configWorktreePathInfo)) && (!Objects.equals(FileUtils2.canonicalFileOrSelf(gitDir, refreshLog), FileUtils2.canonicalFileOrSelf(configWorktreePathInfo, refreshLog)))){
			reporter.reportGitDirMismatch(gitDir, configWorktreePathInfo, repoAsSubmodulePath);
			return true;
		}
		boolean innerPathInConfig = true;

		// A value starting with ../ counts as outer; anything else, including an absolute path,
		// counts as inner.
		if (configWorktree.startsWith("../")) innerPathInConfig = false;
		boolean innerPathInGitFile = false;
		// The .git file counts as inner when its content starts with gitdir: but not gitdir: ../;
		// a missing file, other content or a read error leave the flag false.
		final File gitFile = new File(gitDir, GitRepositoryHandle.GIT_DIR_NAME.getName());
		if (gitFile.isFile()){
			try{
				final byte[] data = FileUtils2.readFileBytes(gitFile);
				final String content = new String(data, StandardCharsets.UTF_8);
				if (content.startsWith("gitdir: ")) innerPathInGitFile = !content.startsWith("gitdir: ../");
			} catch (final IOException e){
				refreshLog.error(e.getMessage(), e);
			}
		}
		// Both flags are passed, so the reporter can tell which file holds the inner path.
		if ((innerPathInConfig) || (innerPathInGitFile)){
			reporter.reportGitFileProblem(gitDir, repoAsSubmodulePath, innerPathInGitFile, innerPathInConfig);
			return true;
		}
		return false;
	}

	/**
	 * Climbs upward, each time looking for a repository root starting from the current result's
	 * parent directory, and keeps the last root found. When no root is found above, it returns the
	 * root resolved from the current result, which may be null.
	 */
	@Nullable
	private static File findTopRepository(final File repositoryDir, final org.eclipse.jgit.util.FS fs){
		File result = repositoryDir;
		while (true){
			final File next = result.getParentFile();
			// A missing parent directory ends the climb like a failed lookup.
			final File newResult = (next != null) ? GitRepositoryHandle.findRepositoryRoot(next, fs) : null;
			if (newResult == null){
				return GitRepositoryHandle.findRepositoryRoot(result, fs);
			}
			result = newResult;
		}
	}

	private static boolean checkMultipleWorkTrees(@NotNull final File absoluteFile, @NotNull final UnixPath repoAsSubmodulePath, @NotNull final GitRepositoryHandle repository, @NotNull final GitConfigReader configReader, @NotNull final ProblemReporter reporter){
		final RemoteInfo remoteInfo = RemoteInfo.fromHandle(repository, configReader);
		// Two or more worktrees are reported; zero or one pass.
		if (remoteInfo.getWorkTrees().size() > 1){
			reporter.reportMultipleWorkTrees(absoluteFile, repoAsSubmodulePath);
			return true;
		}
		return false;
	}

	private static boolean checkEmptyIndex(@NotNull final File absoluteFile, @NotNull final UnixPath repoAsSubmodulePath, @NotNull final GitSvnRepository headlessRepo, @NotNull final ProblemReporter reporter){
		final InitParameters initParameters = headlessRepo.getEolConfig();
        // Reports only when EOL processing is on and processing of other properties is off; every
        // other combination returns false.
        if (!(initParameters.isProcessEols() && !initParameters.isProcessOtherProperties())) {
            return false;
        }
        reporter.reportEmptyIndex(absoluteFile, repoAsSubmodulePath);
        return true;
	}

	private static boolean checkEncoding(@NotNull final File absoluteFile, @NotNull final UnixPath repoAsSubmodulePath, @NotNull final GitSvnRepository headlessRepo, @NotNull final ProblemReporter reporter){
		// Windows only. Reports when options are supported and the pathname encoding is anything
		// other than exactly UTF-8, null included.
		if (!Platform2.isWindows()) return false;

		if (!headlessRepo.getOptions().isSupported()) return false;

		if ("UTF-8".equals(headlessRepo.getGitConfig().getPathnameEncoding())) return false;

		reporter.reportEncodingMismatch(absoluteFile, repoAsSubmodulePath);

		return true;
	}

	/**
	 * Windows only, and only when EOL processing is off. An unset core.autocrlf reads as FALSE and
	 * only TRUE suppresses the report, so FALSE and INPUT report unless
	 * norterex.warn-for-eol-processing-autocrlf-problem is false. Bad values or config errors
	 * become GitException.
	 */
	@SneakyThrows
	private static boolean checkAutoCrlf(@NotNull final File absoluteFile, @NotNull final UnixPath repoAsSubmodulePath, @NotNull final GitSvnRepository headlessRepo, @NotNull final ProblemReporter reporter){
		if (!Platform2.isWindows()) return false;

		final InitParameters initParameters = headlessRepo.getEolConfig();
        if (initParameters.isProcessEols()) {
            return false;
        }
        final CoreConfig.AutoCRLF autoCrlf;
        try{
			autoCrlf = GitRepositoryHandle.resolveConfig(headlessRepo.getRepository().getConfig()).getEnum("core", null, "autocrlf", CoreConfig.AutoCRLF.FALSE);
		} catch (final IllegalArgumentException e){
			throw new GitException(e.getMessage(), e);
		} catch (final NorteRexException e){
			throw new GitException(e.getMessage(), e);
		}
		if (autoCrlf == CoreConfig.AutoCRLF.TRUE) return false;
		if (!headlessRepo.getMetadata().getBoolean("norterex", "warn-for-eol-processing-autocrlf-problem", true)) return false;
		reporter.reportAutoCrlfProblem(absoluteFile, repoAsSubmodulePath);
		return true;
	}
}
