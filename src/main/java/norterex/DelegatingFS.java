/*
 * Wraps the file-system helper that JGit detects for the current platform and forwards
 * execute-bit, case-sensitivity, lock-retry and shell calls to it. INSTANCE is one shared object
 * built when the class loads.
 */
package norterex;

import java.io.File;

import org.eclipse.jgit.util.FS;

public class DelegatingFS extends FS {
    public final static DelegatingFS INSTANCE = new DelegatingFS();

    private final FS delegate;

    public DelegatingFS() {
        delegate = FS.detect();
    }

    /**
     * Returns this same object instead of a new copy, so the delegate picked in the constructor
     * stays in use.
     */
    public FS newInstance() {
        return this;
    }

    @Override
    public boolean supportsExecute() {
        return delegate.supportsExecute();
    }

    @Override
    public boolean isCaseSensitive() {
        return delegate.isCaseSensitive();
    }

    @Override
    public boolean canExecute(File f) {
        return delegate.canExecute(f);
    }

    @Override
    public boolean setExecute(File f, boolean canExec) {
        return delegate.setExecute(f, canExec);
    }

    @Override
    public boolean retryFailedLockFileCommit() {
        return delegate.retryFailedLockFileCommit();
    }

    /**
     * Returning null reports that no git executable was found.
     */
    protected File discoverGitExe() {
        return null;
    }

    @Override
    public ProcessBuilder runInShell(String cmd, String[] argv) {
        return delegate.runInShell(cmd, argv);
    }
}
