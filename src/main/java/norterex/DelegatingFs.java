/*
 * JGit file-system abstraction that forwards execute-bit, case-sensitivity, shell and lock-retry
 * queries to the file system JGit detected for the platform. newInstance returns this same object
 * rather than a new one, and discoverGitExe returns null instead of searching for a git
 * executable. DEFAULT is a shared instance that callers can use instead of creating their own.
 */
package norterex;

import java.io.File;

import org.eclipse.jgit.util.FS;

public class DelegatingFs extends FS {

    public static final DelegatingFs DEFAULT = new DelegatingFs();

    private final FS delegate;

    public DelegatingFs() {
        // Forward to the platform file system that JGit detected for this machine.
        delegate = FS.DETECTED;
    }

    @Override
    public boolean supportsExecute() { return delegate.supportsExecute(); }
    @Override
    public boolean isCaseSensitive() { return delegate.isCaseSensitive(); }
    @Override
    public boolean canExecute(File f) { return delegate.canExecute(f); }
    @Override
    public boolean setExecute(File f, boolean canExec) { return delegate.setExecute(f, canExec); }
    @Override
    public ProcessBuilder runInShell(String cmd, String[] args) { return delegate.runInShell(cmd, args); }
    public FS newInstance() { return this; }
    protected File discoverGitExe() { return null; }
    @Override
    public boolean retryFailedLockFileCommit() { return delegate.retryFailedLockFileCommit(); }
}
