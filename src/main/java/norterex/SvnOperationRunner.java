package norterex;

import java.io.File;
import java.util.List;

import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the merge steps of a rebase in the work tree of a repository through the work tree
 * operations of the SVN integration.
 */
class SvnOperationRunner implements MergeHandler {

    private final WorkTreeOperations operations;

    SvnOperationRunner(@NotNull WorkTreeOperations operations) {
        this.operations = operations;
    }

    private static File getWorkDir(GitSvnRepository repository) {
        return repository.getLayout().getWorkDir();
    }

    @Override
    public boolean isSupported() {
        return this.operations.isSupported();
    }

    @Override
    public boolean isOverrideAllowed(GitSvnRepository repository, String path, String name, boolean folderHost) {
        return this.operations.isOverrideAllowed(repository, path, name, folderHost);
    }

    @Override
    public FS getFS() {
        return this.operations.getFS();
    }

    @Override
    public boolean isTrackable(File file) {
        return this.operations.isTrackable(file);
    }

    @Override
    public boolean isVisible(File file) {
        return this.operations.isVisible(file);
    }

    @Override
    public void merge(GitSvnRepository master, List filters) throws ProcessFailedException {
        this.operations.mergeCommits(getWorkDir(master), filters);
    }

    /**
     * Requires a clean work tree and index before the rebase starts.
     */
    @Override
    public void requireCleanWorkTree(GitSvnRepository master) {
        this.operations.requireCleanWorkTree(getWorkDir(master));
    }

    @Override
    public void rebase(GitSvnRepository master, @Nullable RefOrCommitId callback, CommitHash filterId, CommitHash entry) throws ProcessFailedException {
        this.operations.rebase(getWorkDir(master), callback, filterId, entry);
    }

    @Override
    public void checkoutRef(GitSvnRepository master, @NotNull RefOrCommitId callback, boolean reschedule) {
        this.operations.checkoutRef(getWorkDir(master), callback, reschedule);
    }

    /**
     * Resets the work tree and index to HEAD, which drops a merge left in progress.
     */
    @Override
    public void resetHard(GitSvnRepository master) {
        this.operations.resetHard(getWorkDir(master), RefOrCommitId.DEFAULT, true);
    }

    /**
     * Copies all refs of the first repository, and so their objects, into the second.
     */
    @Override
    public void fetchRefs(GitSvnRepository master, GitSvnRepository items) {
        this.operations.fetchRefs(getWorkDir(master), getWorkDir(items), master.listRefs());
    }

    @Override
    public void runGc(GitSvnRepository master, boolean items, boolean reschedule) {
        this.operations.runGc(getWorkDir(master), items, reschedule);
    }

    @Override
    public void abortRebase(GitSvnRepository master) {
        this.operations.abortRebase(getWorkDir(master));
    }
}
