/*
 * Resets one submodule in a queued task. executeGroup first asks confirmReset whether to proceed,
 * then scans the working tree for that single path and, if the index has an entry for it, runs
 * SubmoduleUpdater on it. confirmReset opens a separate client environment on the submodule's own
 * directory to check whether its HEAD is reachable from a ref, and falls back to
 * ResetWarningDialog when it is not. If the user declines, the task ends without changes.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Task to reset a submodule to the registered commit.
 */
public final class ResetSubmoduleTask extends RepositoryGroupedTask {

    private final BranchCallback repository;
    private final SvnCloneManager options;
    /**
     * Read by ResetWarningDialog to parent its warning.
     */
    final DialogParent dialogParent;


    public ResetSubmoduleTask(@NotNull Changeset index, @NotNull BranchCallback branch, @NotNull SvnCloneManager options, @NotNull DialogParent monitor) {
        super(Collections.singleton(index));

        this.repository = branch;
        this.options = options;
        this.dialogParent = monitor;
    }


    @Override
    protected void executeGroup(List list, ClientEnvironment environment, OutputLineSink output, CollectionChangeListener listener, ProgressMonitor pm, CancelToken cancel) throws NorteRexException {
        // The constructor passes a single-element collection, so the group holds exactly one path.
        Assertions.check(list.size() == 1);
        UnixPath path = (UnixPath)list.get(0);

        if (confirmReset(path, environment, cancel)) {
            // An EMPTY-depth scan of just this path is enough to learn whether the index still
            // tracks it.
            ScanResult result = ScanResult.scan(WorkingTreeScanner.create(ScanFactory.of(path, DepthLevel.EMPTY), environment.getWorkingTree(), new CancelMonitorAdapter(cancel)), new HashSet(list));

            StatusEntry indexEntry = result.getIndexEntry(path);
            if (indexEntry != null) {
                SubmoduleUpdater.updateSubmodulesOf(list, this.repository, environment, output.getOutputMode(), listener, pm, cancel);
            } else {
                throw new NorteRexException("Submodule '" + path + "' not found.");
            }
        }
    }


    // Asks for confirmation only if the submodule HEAD is not reachable from any ref.
    private boolean confirmReset(@NotNull UnixPath path, @NotNull ClientEnvironment parent, @NotNull CancelToken pathArg) {
        ClientEnvironment child = parent.getEnvironmentFactory().createClientEnvironment(new DirectoryRepository(parent.getRepository().resolve(path)));
        // Keeps any failure from the try block, so a failing close is added as suppressed instead
        // of replacing it.
        Throwable cause = null;

        try {
            // An invalid repository or a null HEAD returns true at once. Only a resolved HEAD for
            // which reachesTarget is false falls through to the warning.
            if (child.isValidRepository()) {
                GitRepositoryHandle repository = child.getGitRepo();

                TextSource2 head = repository.resolveHead();
                if (head != null) {
                    CommitReachability2 merged = CommitReachability2.create(child.getGitRepo());
                    CommitReachability2.addAllRefs(merged, repository);
                    merged.addTo(head);

                    if (merged.reachesTarget(pathArg)) {
                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Throwable throwable) {
            cause = throwable;

            throw throwable;
        } finally {
            if (child != null) {
                if (cause != null) {
                    try {
                        child.close();
                    } catch (Throwable throwable) {
                        cause.addSuppressed(throwable);
                    }
                } else {
                    child.close();
                }
            }
        }

        // Reached only for an unreachable HEAD, after the finally block has closed the submodule
        // environment.
        return (new ResetWarningDialog(this)).wasConfirmed();
    }
}
