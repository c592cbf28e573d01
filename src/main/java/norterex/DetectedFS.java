/*
 * Provides a single shared JGit FS that forwards execute-bit, case-sensitivity, lock-retry and
 * shell calls to the FS detected for the running platform. It also never locates an external git
 * executable and reports atomic file creation as supported.
 */
package norterex;

import java.io.File;

import org.eclipse.jgit.util.FS;

public class DetectedFS extends FS {

    public static final DetectedFS INSTANCE = new DetectedFS();
    /**
     * Detection runs once, when INSTANCE is created during class initialization.
     */
    private final FS delegate = detect();

    private DetectedFS() {
    }

    /**
     * Returns the singleton instead of a copy, so every instance request shares the one detected
     * delegate.
     */
    public FS newInstance() {
        return this;
    }

    @Override
    public boolean supportsExecute() {
        return this.delegate.supportsExecute();
    }

    @Override
    public boolean isCaseSensitive() {
        return this.delegate.isCaseSensitive();
    }

    @Override
    public boolean canExecute(File f) {
        return this.delegate.canExecute(f);
    }

    @Override
    public boolean setExecute(File f, boolean canExecute) {
        return this.delegate.setExecute(f, canExecute);
    }

    @Override
    public boolean retryFailedLockFileCommit() {
        return this.delegate.retryFailedLockFileCommit();
    }

    protected File discoverGitExe() {
        return null;
    }

    public boolean supportsAtomicCreateNewFile() {
        return true;
    }

    @Override
    public ProcessBuilder runInShell(String cmd, String[] args) {
        return this.delegate.runInShell(cmd, args);
    }
}
