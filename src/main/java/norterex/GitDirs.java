package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Git directory of a repository together with its work tree (absent for bare repositories) and its
 * common directory (only if it differs from the Git directory).
 */
public final class GitDirs {
	private final File gitDir;
	private final File workTree;
	private final File commonDir;

	public static GitDirs create(GitRepositoryHandle repo) {
		File workTree = !repo.isBare() ? repo.getWorkTree() : null;
		File gitDir = repo.getGitDir();
		File common = GitRepositoryHandle.getCommonDir(gitDir);
		// Recorded only when it differs from the Git directory, so null means the common directory
		// is the Git directory itself.
		File commonDir = common != null && !common.equals(gitDir) ? common : null;
		return new GitDirs(gitDir, workTree, commonDir);
	}

	private GitDirs(@NotNull File gitDir, @Nullable File workTree, @Nullable File commonDir) {
		this.gitDir = gitDir;
		this.workTree = workTree;
		this.commonDir = commonDir;
	}

	@NotNull
	public File getWorkingDir() {
		File workingDir = workTree != null ? workTree : gitDir;
		assert workingDir != null;
		return workingDir;
	}

	@NotNull
	public File getGitDir() {
		assert gitDir != null;
		return gitDir;
	}

	@Nullable
	public File getWorkTree() {
		return workTree;
	}

	@Nullable
	public File getCommonDir() {
		return commonDir;
	}
}
