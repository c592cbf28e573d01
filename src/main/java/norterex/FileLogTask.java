/*
 * Loads the history of one repository path and opens it in a log panel. executeWith runs the
 * static loadFileLog, which first checks through a resolved session that the path exists at the
 * head revision. It then builds and fills a GraphTree and creates the LogPanel on the UI thread.
 * The returned EdtResult either opens that panel or, when loading gave null, shows a warning.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileLogTask extends ContextCommand {

    private final Changeset repository;
    private final OptionalRevision path;
    private final RevisionResolver walker;
    private final RepositoryViewContext options;

    @Nullable
    public static LogPanel loadFileLog(Changeset param,
            @NotNull OptionalRevision path, RevisionResolver walker, RepositoryViewContext options,
            @NotNull ProgressMonitor monitor, @NotNull CancelToken cancel,
            @NotNull DialogParent dialogParent) throws NorteRexException {
        log.debug("Log " + param);

        final CommitWalkerFactory factory = new CommitWalkerFactory(walker, dialogParent);
        final LogRootSettings rootSettings = options.getChangedFiles()
                .getRootConfig(param.getRoot()).getRootSettings();

        final RefGroupProvider refGroups = new RefGroupProvider();
        LookupResult result;
        GraphTree fileLog;

        // The session is released in the finally block, so it serves only the existence check, the
        // first load and the ref group preparation; the later load gets its sessions from the
        // factory.
        CommandSession commands = walker.resolve(param.getRoot(), 0, dialogParent);
        try {
            HgRepository repo = commands.getSession();
            TextSource2 head = repo.getHeadRevision();
            result = repo.getFileRevision(param.getRepoPath(), head);
            // A missing path shows a blocking error and returns null, so executeWith's callback
            // will also show its warning afterwards.
            if (result == null) {
                Dialogs.showErrorSync("Log", "Path '" + PathUtils2.toRelativeString(param.getRepoPath())
                        + "' not found.", "The specified path does not exist in the repository.", false,
                        dialogParent);
                return null;
            }

            // path.getRevision() is null for OptionalRevision.NONE, so then no starting revision
            // is passed.
            fileLog = new GraphTree(param.getRoot(), param.getRepoPath(), path.getRevision());
            fileLog.load(commands, monitor);
            refGroups.prepare(fileLog.getGraphSource(), rootSettings, null);
        } finally {
            commands.release();
        }

        RevisionFilter filters = new RevisionFilter(null);
        // This second load runs after the session is released and takes the LogProvider over the
        // ref groups prepared above, an empty set, the factory and a filter built from null.
        fileLog.load(new LogProvider(refGroups), Collections.emptySet(), factory, filters,
                TaskHandle.create(), monitor, cancel);

        // The panel is created through the UI thread; result and fileLog are each assigned once
        // above so the lambda can capture them.
        return UiThread.syncCreate(
                () -> new LogPanel(param.getRepoPath(), result, fileLog, options, factory, refGroups));
    }

    public FileLogTask(Changeset param, @NotNull OptionalRevision path,
            RevisionResolver walker, RepositoryViewContext options, @NotNull EdtHolder callback) {
        super(callback);
        this.repository = param;
        this.path = path;
        this.walker = walker;
        this.options = options;
    }

    @Override
    public EdtResult executeWith(@NotNull ProgressMonitor monitor, @NotNull CancelToken cancel,
            @NotNull DialogParent dialogParent) throws NorteRexException {
        log.debug("Log " + repository);
        LogPanel view = loadFileLog(repository, path, walker, options, monitor, cancel, dialogParent);

        // view comes from the worker step; the callback gets its own parent for whichever dialog
        // or shell it opens.
        return parent -> {
            if (view == null) {
                Dialogs.showWarningAsync("Log", "No log information available.",
                        "Probably you are on the initial revision.", false, parent);
            } else {
                view.openShell(true);
            }
        };
    }
}
