/*
 * Opens a Log window for a changeset's path, or reuses a window that already shows it. openLog
 * first resolves the starting commit and the path's entry inside a short-lived client environment,
 * and reports an empty repository or a missing path. It then works on the UI thread. A repository
 * root opens a LogView4 keyed by the chain of enclosing repositories, and any other path opens a
 * LogView2. When a matching window exists, openLogOrAsk either reveals it or asks whether to open
 * a new one.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogOpenAction extends ContextCommand {
    private static final Logger2 LOGGER = LoggerFactory.getLogger("norterex.log");
    private final Changeset changeset;
    private final ResultPair result;
    private final com.miratra.norterex.Workspace workspace;

    @Nullable
    public static EntryKind findLogTarget(@NotNull final GitRepositoryHandle service, @NotNull final UnixPath targetPath, @Nullable TextSource2 refSrc) {
        if (service == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (targetPath == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (refSrc == null) {
            refSrc = service.getBranchHead();
            if (refSrc == null) {
                refSrc = service.resolveHead();
                if (refSrc == null) {
                    return null;
                }
            }
        }
        return RepositoryFileAccess.getFileType(targetPath, TreeRef.ofCommit(refSrc), service);
    }

    /**
     * Returns false when the path's entry could not be found, after showing an error message;
     * returns true otherwise.
     */
    public static boolean openLog(final com.miratra.norterex.Workspace project, final Changeset item, @NotNull final ResultPair filter, final DialogParent owner, final ObjectConsumer logConsumer) {
        if (filter == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        final List<File> submoduleDirs = new ArrayList<File>();
        final TextSource2 refSrc;
        final EntryKind file;
        // The environment is closed before the UI step, so everything that step needs (refSrc,
        // file, submoduleDirs) is copied into locals first.
        try (final ClientEnvironment environment = project.createEnvironment(item.getRoot(), 0, false, owner)) {
            final GitRepositoryHandle service = environment.getGitRepo();
            final Pathed head = filter.getHead();
            // A filter without a head leaves refSrc null, so findLogTarget falls back to the
            // branch head or HEAD.
            refSrc = (head != null) ? service.resolve(head) : null;
            file = findLogTarget(service, item.getRepoPath(), refSrc);
            if (file == null) {
                // An empty repository gets its own message, separate from a path that does not
                // exist at the chosen commit.
                if (service.isEmpty()) {
                    RepositoryAction.showEmptyRepositoryMessage("Log", owner);
                } else {
                    Dialogs.showErrorSync("Log", "Path '" + PathUtils2.toRelativeString(item.getRepoPath()) + "' not found.", "The specified path does not exist in the repository.", false, owner);
                }
                return false;
            }
            // The enclosing repositories are gathered while the service is still open, for
            // building the model key later.
            submoduleDirs.addAll(GitRepositoryHandle.findEnclosingRepositories(service.getWorkTree(), service.getFs()));
        }
        UiThread.syncExec(() -> {
            if (filter == null) {
                throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
            }
            else {
                final RefSettings refSettings = project.getRefSettings();
                // The repository root gets a whole-repository LogView4; any deeper path gets a
                // file log in LogView2.
                if (item.getRepoPath().isRoot()) {
                    final List<File> fixedDirs = new ArrayList<File>(submoduleDirs);
                    // The changeset's own root is appended last, so it ends the key chain. With no
                    // enclosing repositories the key is that root repository alone. With enclosing
                    // /w and root /w/sub, the key is /w with a child for sub's path relative to
                    // /w.
                    fixedDirs.add(item.getRoot().getDirectory());
                    ModelKey logKey = null;
                    // the outermost repository opens the key, each nested one is added as a child
                    for (final File directory : fixedDirs) {
                        if (logKey == null) {
                            logKey = ModelKey.ofRepository(new DirectoryRepository(directory));
                        }
                        else {
                            logKey = ModelKey.child(logKey, Assertions.checkNotNull(PathUtils2.relativize(logKey.getRepositoryDirectory(), directory)));
                        }
                    }
                    // fixedDirs always holds at least the root directory, so logKey is set by the
                    // time this check runs.
                    final ModelKey repoKey = Assertions.checkNotNull(logKey);
                    // Defined once and used both when no window shows the repository and as the
                    // new-window choice in openLogOrAsk.
                    final Runnable openLogWindow = () -> {
                        if (filter == null) {
                            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
                        }
                        else {
                            final LogView4 logWindow = new LogView4(project);
                            logWindow.openRepository(repoKey, refSrc, filter);
                            logWindow.openShell(true);
                            // Only a newly created LogView4 offers the main-window hint; reused
                            // windows and file logs do not.
                            offerMainWindow(project.getComponents().getApplicationSettings(), project.getNotificationManager());
                            logConsumer.consume(new BlockSplit(logWindow, logWindow.getDialogParent()));
                            return;
                        }
                    };
                    // Only the first LogView4 containing the key is used, and the method returns
                    // right after handing it to openLogOrAsk, so a second window is not also
                    // opened.
                    for (final ContentFrame contentFrame : project.getFrameContext().getFrameManager().getFrames()) {
                        if (contentFrame instanceof LogView4) {
                            final LogView4 logWindowx = (LogView4)contentFrame;
                            if (logWindowx.containsRepository(repoKey)) {
                                openLogOrAsk(refSettings, () -> {
                                    if (filter == null) {
                                        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
                                    }
                                    else {
                                        logWindowx.setMinimized(false);
                                        logWindowx.activate();
                                        // A reused repository window is restored and activated,
                                        // then moved to the key with the requested filter.
                                        logWindowx.openRepositoryNode(repoKey, filter);
                                        logConsumer.consume(new BlockSplit(logWindowx, logWindowx.getDialogParent()));
                                        return;
                                    }
                                }, openLogWindow, owner);
                                return;
                            }
                        }
                    }
                    openLogWindow.run();
                } else {
                    final Runnable openLogWindow2 = () -> {
                        if (filter == null) {
                            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
                        }
                        else {
                            final LogView2 logWindow = new LogView2(item, filter, file, project);
                            logWindow.loadLog();
                            logWindow.openShell(true);
                            logConsumer.consume(new BlockSplit(logWindow, logWindow.getDialogParent()));
                            return;
                        }
                    };
                    for (final ContentFrame contentFrame2 : project.getFrameContext().getFrameManager().getFrames()) {
                        if (contentFrame2 instanceof LogView2) {
                            final LogView2 logView = (LogView2)contentFrame2;
                            // A file log window matches when its repository context shows the same
                            // file as the changeset.
                            if (logView.getRepositoryContext().getFile().equals(item.getFile())) {
                                // A reused file log is only restored and activated; the filter is
                                // not applied to it.
                                openLogOrAsk(refSettings, () -> {
                                    logView.setMinimized(false);
                                    logView.activate();
                                    logConsumer.consume(new BlockSplit(logView, logView.getDialogParent()));
                                    return;
                                }, openLogWindow2, owner);
                                return;
                            }
                        }
                    }
                    openLogWindow2.run();
                }
            }
        });
        return true;
    }

    /**
     * When multiple windows for the same location are not allowed, the existing window is revealed
     * without asking. Otherwise a two-button dialog is shown: the listener runs afterCreateLog for
     * the primary answer and afterOpenLog for the secondary answer.
     */
    public static void openLogOrAsk(final RefSettings settings, final Runnable afterOpenLog, final Runnable afterCreateLog, final DialogParent owner) {
        if (!settings.isAllowMultipleWindowsForSameLocation()) {
            afterOpenLog.run();
        } else {
            UiThread.syncExec(() -> new TwoButtonDialog("Log", "Do you want to open a new Log window?", "There is already an existing Log window which can be revealed.", "New Window", "Existing Window", false, false, owner).show(new ChoiceDialogListener(afterCreateLog, afterOpenLog)));
        }
    }

    private static void offerMainWindow(@NotNull final AppContext3 context, @NotNull final ItemObserver opener) {
        if (context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (opener == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        final LogMainWindowHint hint = new LogMainWindowHint("log-may-be-used-as-main-window", null, "Do you prefer to use the Log as main window?", Severity2.INFO, null, true, opener, context);
        // The same closable info hint is built either way; the current log-main-window setting
        // decides whether it goes to onProgress with 0 or to onCreate.
        if (context.getRefSettings().isLogMainWindow()) {
            opener.onProgress(hint, 0);
        } else {
            opener.onCreate(hint);
        }
    }

    public LogOpenAction(final Changeset item, @NotNull final ResultPair filter, final com.miratra.norterex.Workspace project, @NotNull final EdtHolder callback) {
        super(callback);
        if (filter == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (callback == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        this.changeset = item;
        this.result = filter;
        this.workspace = project;
    }

    @Override
    @Nullable
    public EdtResult executeWith(@NotNull final ProgressMonitor pm, @NotNull final CancelToken cs, @NotNull final DialogParent owner) {
        if (pm == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (cs == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (owner == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        LogOpenAction.LOGGER.debug("Log " + this.changeset);
        openLog(this.workspace, this.changeset, this.result, owner, ObjectConsumer.dummy());
        return null;
    }
}
