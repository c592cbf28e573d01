/*
 * Repository task that saves a stash, can include untracked files, and can reapply the stash right
 * away. The Git version decides how untracked files are handled: from 1.7.7 they go directly to
 * stash save, and below that they are found by a working-tree scan and added to the index first.
 * If save returns an entry and reapply is set, that entry is applied again by commit id. The
 * listener is then told the whole changeset may have changed.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class StashSaveAction extends SingleRepositoryTask {

    private final boolean keepIndex;
    private final boolean includeUntracked;
    private final @Nullable String message;
    private final boolean reapply;

    public StashSaveAction(RepositoryRoot repository, boolean keepIndex, boolean includeUntracked, boolean reapply, @Nullable String message) {
        super(repository);
        this.keepIndex = keepIndex;
        this.includeUntracked = includeUntracked;
        this.message = message;
        this.reapply = reapply;
    }

    @Override
    protected @Nullable EdtResult executeOn(@NotNull Changeset changeset, @NotNull ClientEnvironment environment, @NotNull OutputLineSink sink, @NotNull PathChangeListener listener, @NotNull ProgressMonitor monitor, @NotNull CancelToken token) throws NorteRexException {
        LOG.debug("Stash save " + changeset + " (keepIndex=" + keepIndex + ", reapply" + reapply + ")");
        CommandListener o = sink.getOutputMode();
        monitor.setText(DialogStrings.appendEllipsis("Scanning for untracked files"));

        // Uses the cached version value of the git command; for example "1.7.6" gives false and
        // "1.8.0" gives true.
        boolean useIncludeUntracked = StringUtil.isVersionAtLeast(environment.getGitCommand().getCachedValue(), "1.7.7");
        // Older Git versions cannot stash untracked files directly, so they are added to the index first.
        if (includeUntracked && !useIncludeUntracked) {
            List toAdd = new ArrayList();
            WorkingTreeScanner scanner = WorkingTreeScanner.create(ScanFactory.create(new ScanFilter(UnixPath.ROOT, DepthLevel.INFINITY)), environment.getWorkingTree(), new CancelMonitorAdapter(token));
            // The scan passes each entry to UntrackedCollector, which appends untracked paths to
            // toAdd; both the scanner and the collector observe the cancel token.
            scanner.scan(scanner.getTrackedFiles(), new UntrackedCollector(this, token, toAdd));
            if (!toAdd.isEmpty()) {
                monitor.setText(DialogStrings.appendEllipsis("Adding untracked files"));
                environment.getAddCommand().addPaths(toAdd, false, o, monitor);
            }
        }
        monitor.setText(DialogStrings.appendEllipsis("Saving stash"));
        // On the fallback path the untracked flag passed here is false, because those files are
        // already in the index.
        StashEntry2 entry = environment.getGitStashCommand().save(keepIndex, includeUntracked && useIncludeUntracked, message, o);
        if (reapply && entry != null) {
            environment.getGitStashCommand().apply(entry.getCommitId(), true, false, o);
        }
        // The refresh covers the whole changeset at infinite depth whether or not the stash was
        // reapplied; null is returned because no follow-up UI work is needed.
        listener.notifyChanged(changeset, DepthLevel.INFINITY, false);
        return null;
    }
}
