package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells background work (fetches, comment collection) to pause while another Git process works
 * in the same repository, which shows as a lock file in its Git directory.
 */
public final class PauseDetector {

	/**
	 * The lock files a running Git command holds while it changes the Index or a ref.
	 */
	private static final String[] LOCK_FILES = {"index.lock", "HEAD.lock", "config.lock"};

	private PauseDetector() {
	}

	/**
	 * @return the lock file that asks for the pause, or null when background work may go on
	 */
	@Nullable
	public static String pauseReason(@NotNull GitRepositoryHandle repository) {
		File gitDir = repository.getGitDir();
		for (String name : LOCK_FILES) {
			File lockFile = new File(gitDir, name);
			if (lockFile.isFile()) {
				return lockFile.getPath();
			}
		}
		return null;
	}
}
