/*
 * JGit file-system variant that reports no execute-bit support and case-insensitive names, and
 * returns null from its factory, git discovery and shell methods. NorteRexConfig passes a new
 * instance to each repository-level FileBasedConfig it creates.
 */
package norterex;

import java.io.File;

import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.Nullable;

final class NonExecutableFS extends FS {
	@Override
	public boolean supportsExecute() {
		return false;
	}

	@Override
	public boolean isCaseSensitive() {
		return false;
	}

	@Override
	public boolean canExecute(File f) {
		return false;
	}

	@Override
	public boolean setExecute(File f, boolean canExecute) {
		return false;
	}

	@Override
	public boolean retryFailedLockFileCommit() {
		return false;
	}

	@Nullable
	@Override
	public FS newInstance() {
		return null;
	}

	@Nullable
	@Override
	protected File discoverGitExe() {
		return null;
	}

	@Nullable
	@Override
	public ProcessBuilder runInShell(String cmd, String[] args) {
		return null;
	}
}
