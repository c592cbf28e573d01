/*
 * Turns requests to open repositories, files, launch URIs and command-line targets into UI panels
 * and frames. The thread rules differ by entry point: openUri, openUriChecked and openTarget must
 * run off the SWT thread and hand their work to it, while the other entry points and callbacks
 * must already be on it. Each one either refocuses an existing frame found through the frame
 * manager, schedules a task, or routes repositories through distributePanels. distributePanels
 * splits repositories into Git and non-Git sets and gives them to panels that already list them,
 * to an idle current panel, or to a found or new panel. The only mutable state is noVcsConfigured,
 * which checkVcsConfigured clears on its first call.
 */
package norterex;

import com.miratra.norterex.AppSettings2;
import com.miratra.norterex.OpenRequest;
import com.miratra.norterex.Preferences;
import com.miratra.norterex.UpdateManager;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MainController
        implements ContextVisitor, ChangeListener6, SelectionCallback, ProjectSink, FileOpenListener
{
    static final Logger2 log = LoggerFactory.getLogger("norterex.mainframe");

    // settings
    private static final com.miratra.q.core.prop.BooleanProperty checkStartupProperty = new OpenPreferSingleWindowOption();

    // services
    final UpdateManager context;
    final LicenseRequestFactory mainFrame;
    final AppSettings2 session;

    // properties
    private boolean noVcsConfigured;

    public static boolean isRemoteUrl (String uri)
    {
        return
                uri.startsWith("git://") ||
                        uri.startsWith("norterex://") ||
                        uri.startsWith("sourcetree://") ||
                        uri.startsWith("github-mac://") ||
                        uri.startsWith("github-windows://");
    }

    /**
     * Takes the app context and derives noVcsConfigured from the Git and Hg executable settings.
     * It then registers a RepositoryEventForwarder, built around this controller, as a frame
     * listener.
     */
    public MainController (@NotNull UpdateManager context, @NotNull LicenseRequestFactory mainFrame)
            
    {
        this.context = context;
        this.mainFrame = mainFrame;
        session = context.getAppContext();

        final Preferences preferences = session.getSettings();
        noVcsConfigured = (preferences.getGitSettings().getGitExe() == null)
                && (preferences.getHgSettings().getExe() == null);

        context.getListener().offerPromotion(context.getNotificationManager());
        context.getFrameContext().getFrameManager().addFrameListener(new RepositoryEventForwarder(this, context));
    }

    /**
     * First looks for an available panel that already lists the directory among its missing
     * repositories and whose target fits; finding one activates it and ends the call. Otherwise
     * the repository is fetched or created, saved, and passed to refresh without forcing a new
     * panel.
     */
    @Override
    public void open (@NotNull File file, @Nullable ViewTarget target, boolean isGit)
    {
        UiThread.checkSwtThread();

        for (MissingRepositoryAction panel : collectPanels())
        {
            if (!panel.isAvailable())
                continue;

            final ViewTarget panelTarget = panel.getTarget();
            for (Repository repository : panel.getMissingRepositories())
            {
                if (file.equals(repository.getAbsoluteDirectory()))
                {
                    // A panel with no target never matches. With a null requested target, any
                    // panel that has a target qualifies; otherwise the target must be the
                    // identical object.
                    if (panelTarget != null && (target == null || target == panelTarget))
                    {
                        panel.activate();
                        return;
                    }
                }
            }
        }

        final ClientContext guiContext = context.getAppContext().getRepositories();
        final Repository repository;

        repository = guiContext.getOrCreateRepository(file, isGit, null);
        // Saves the repository list before any panel distribution happens.
        guiContext.save();

        refresh(Collections.singleton(repository), null, target, false, false);
    }

    /**
     * Opens a file log. If a LogPanel already shows the same file under the same root,
     * LogOpenAction.openLogOrAsk chooses between refocusing that panel and scheduling a new
     * FileLogTask. Otherwise the task is scheduled directly.
     */
    @Override
    public void visit (@NotNull Changeset changeset, @NotNull OptionalRevision ref, @NotNull TaskScheduler scheduler, @NotNull EdtHolder callback)
    {
        UiThread.checkSwtThread();

        final File file = changeset.getFile();
        // Wrapped in a Runnable so the same task creation serves both the open-new choice in
        // openLogOrAsk and the fallback below the loop.
        final Runnable openLog = () -> scheduler.schedule(new FileLogTask(changeset, ref, context.getViewController(), context.getViewController(), callback));

        for (ContentFrame panel : context.getFrameContext().getFrameManager().getFrames())
        {
            if (!(panel instanceof LogPanel))
                continue;

            final LogPanel logPanel = (LogPanel) panel;
            // The panel's file is its root resolved with its repo path. The root must match as
            // well, so the same relative path in another repository does not count.
            if (logPanel.getRoot().resolve(logPanel.getRepoPath()).equals(file) && logPanel.getRoot().equals(changeset.getRoot()))
            {
                LogOpenAction.openLogOrAsk(context.getAppContext().getSettings().getRefSettings(), () ->
                {
                    logPanel.setMinimized(false);
                    logPanel.activate();
                }, openLog, callback.asShellSource());

                // Stops at the first match, so only one existing panel is ever offered, even if
                // several show the file.
                return;
            }
        }

        openLog.run();
    }

    @Override
    public void onChange (@NotNull Changeset changeset, @NotNull ResultPair hashes, @NotNull TaskScheduler scheduler, @NotNull EdtHolder callback)
    {
        UiThread.checkSwtThread();

        scheduler.schedule(new LogOpenAction(changeset, hashes, context.getMainPresenter(), callback));
    }

    @Override
    public void onSelect (@NotNull Changeset changeset, @Nullable TextSource2 revision, @NotNull TaskScheduler scheduler, @NotNull EdtHolder callback)
    {
        UiThread.checkSwtThread();

        // A blame frame that already exists for the same file is restored and activated instead of
        // scheduling a second BlameAction.
        if (focusExistingBlame(changeset.getFile()))
            return;

        scheduler.schedule(new BlameAction(changeset.getFile(), null, revision, context, callback));
    }

    @Override
    public void onTargetChanged (@Nullable ViewTarget target)
    {
        UiThread.checkSwtThread();

        // hasOpenRepositories chooses the VCS kind of the new panel. showPanel then reopens saved
        // repositories into it or queues the welcome dialog.
        showPanel(createPanel(hasOpenRepositories(), target));
    }

    @Override
    public void openUri (@Nullable String uri)
    {
        // The parsing and panel work is posted asynchronously to the SWT thread, so this method
        // returns before anything opens.
        UiThread.checkNoSwtThread();

        UiThread.asyncExec(() ->
        {
            BlockSplit<Repository, String> repoAndUrl = parseUri(uri);

            Repository repository = repoAndUrl.getFirst();
            final MissingRepositoryAction panel = getPanelFor(repository, hasOpenRepositories(), !checkStartupProperty.getValue());
            panel.getShell().forceActive();
            panel.getShell().forceFocus();

            openRepoOrClone(repository, repoAndUrl.getSecond(), panel);
        });
    }

    /**
     * Always passes isDiscard true, which distributePanels forwards to markMissing. resolve is the
     * variant that lets the caller choose this flag.
     */
    @Override
    public void refresh (@NotNull Set repositories, @Nullable MissingRepositoryAction current, @Nullable ViewTarget target, boolean isForcePanel, boolean isByDrop)
    {
        distributePanels(repositories, current, target, isForcePanel, isByDrop, true);
    }

    @Override
    @NotNull
    public MissingRepositoryAction resolve (
            @NotNull Repository repo,
            @Nullable MissingRepositoryAction current,
            boolean isForcePanel,
            boolean isDiscardMissing)
    {
        // After distribution, a panel of the repository's VCS kind must list it. The assertion
        // guards the case where none does, and the first panel from findPanels is returned.
        distributePanels(Collections.singleton(repo), current, null, isForcePanel, false, isDiscardMissing);

        final List<MissingRepositoryAction> targetPanels = findPanels(repo, null);

        Assertions.check(targetPanels.size() >= 1);
        return targetPanels.get(0);
    }

    public void showMainView ()
    {
        UiThread.checkSwtThread();

        // With a null target, createPanel picks the log or main view from the prefer-log-window
        // setting when hasOpenRepositories is true. Otherwise it builds a non-Git RepositoryPane.
        onTargetChanged(null);
    }

    /**
     * Fuller variant of openUri. It may warn about locked Git indexes, then on the SWT thread
     * picks or creates a panel (a fresh LogView4 when createMenu is set) and stops if no VCS is
     * configured. Opening or cloning happens only after the optional master-password prompt.
     */
    public void openUriChecked (@Nullable String uri, final boolean createMenu)
    {
        UiThread.checkNoSwtThread();

        // Debug.DEBUG_BUILD is the default value for the check.indexLock property, so a set
        // property overrides the build type.
        if (SystemProps.getBooleanProperty("check.indexLock", Debug.DEBUG_BUILD))
            warnLockedIndexes();

        UiThread.asyncExec(() ->
        {
            BlockSplit<Repository, String> repoAndUrl = parseUri(uri);

            Repository repository = repoAndUrl.getFirst();
            String url = repoAndUrl.getSecond();

            final MissingRepositoryAction panel;
            final DialogParent dialogParent;

            if (createMenu)
            {
                panel = new LogView4(context.getMainPresenter());
                panel.show();
                dialogParent = panel.getRepository();
            }
            else
            {
                final boolean hasOpenRepositories = hasOpenRepositories();
                // isForcePanel is true here, so only panels without missing repositories are
                // reused; in openUri the property decides instead.
                panel = getPanelFor(repository, hasOpenRepositories, true);
                dialogParent = panel.getRepository();
            }

            // Returns false only on the first call while no executable is configured. That call
            // shows the warning dialog, and the whole open is skipped.
            if (!checkVcsConfigured(dialogParent))
                return;

            // Wrapped in a Runnable so it either runs now or is handed to MasterPasswordCallback
            // on the unlock path.
            final Runnable openRepository = () ->
            {
                warnPlainTextPasswords(dialogParent);
                flushSettings(dialogParent);
                openRepoOrClone(repository, url, panel);
            };

            if (session.getSettings().isAskForMasterPasswordOnStartup())
            {
                log.info("Asking for master password at startup");
                PasswordStoreUi callback = PasswordStoreUi.newInstance(dialogParent);
                session.getPasswords().unlock(callback, new MasterPasswordCallback(this, openRepository));
            }
            else
            {
                openRepository.run();
            }
        });
    }

    /**
     * Opens a command-line file as a log, blame or deep-git view. The file is first resolved to a
     * repository root and path: Hg supports log and blame, and Git supports log, blame and
     * deep-git. Returns true only when a frame opened. A file outside any repository, an
     * unsupported Hg target, cancellation, or a NorteRexException (after its error dialog) all
     * give false.
     */
    public boolean openTarget (@NotNull String argument, @NotNull OpenRequest open, @NotNull ProgressMonitor monitor)
    {
        UiThread.checkNoSwtThread();

        Integer line = null;
        OpenTarget2 target = open.getTarget();

        // Only blame and deepGit accept a trailing ":line". For log, the argument stays a plain
        // path even if it contains a colon.
        if (target == OpenTarget2.blame || target == OpenTarget2.deepGit)
        {
            BlockSplit<String, Integer> pathAndLine = splitLineSuffix(argument);

            argument = pathAndLine.getFirst();
            line = pathAndLine.getSecond();
        }

        final DialogParent shell = UiThread.getDisplay().getRootParent();

        ContentFrame frame = null;
        DialogParent parent = null;

        try
        {
            // Never executes. It only makes the try block able to throw TaskCancelledException, so
            // the catch clause at the end applies.
            if (false) throw (TaskCancelledException) null;
            final File file = new File(argument);
            final ResolvedRepo repocd = RepositoryResolveAction.resolveRepository(file, false, null, context, shell, BranchName.head);

            // Null means no repository was found for the file. The error is shown asynchronously
            // and the open counts as failed.
            if (repocd == null)
            {
                Dialogs.showErrorAsync("Open", argument + " is not located in a repository.", "The file might not be versioned.", true, shell);
                return false;
            }

            VcsType2 vcs = repocd.getType();
            final File root = repocd.getRoot();
            final UnixPath path = repocd.getRef();

            Changeset changeset = RepoPath.of(root, path);

            if (vcs == VcsType2.HG)
            {
                if (target == OpenTarget2.log)
                {
                    frame = FileLogTask.loadFileLog(RepoPath.of(root, path), OptionalRevision.NONE, context.getViewController(), context.getViewController(), monitor, CancelToken.NEVER, shell);
                    // parent stays null when no frame opened. finishOpening is then skipped
                    // because frame is null too.
                    parent = frame != null ? frame.getRepository() : null;
                }
                else if (target == OpenTarget2.blame)
                {
                    try
                    {
                        // Handled like the Git blame below; MercurialBlameTask.blame declares no cancellation
                        if (false) throw (TaskCancelledException) null;
                        final CommitDiffFlow blame = MercurialBlameTask.blame(changeset, null, context.getViewController(), monitor, CancelToken.NEVER, shell, context.getViewController());
                        if (blame == null)
                            return false;

                        frame = blame;
                        parent = blame.getRepository();
                    }
                    catch (TaskCancelledException e)
                    {
                        // Cancelling during blame creation is rethrown as RegistrationException.
                        // It is therefore not swallowed by the outer TaskCancelledException handler.
                        throw new RegistrationException(e);
                    }
                }
                else
                {
                    return false;
                }
            }
            else
            {
                Assertions.check(vcs == VcsType2.GIT);

                if (target == OpenTarget2.log)
                {
                    final String commitish = open.getAnchorCommit();
                    // Only an anchor that isValidSha accepts seeds the log selection. Any other
                    // anchor, or none, falls back to ResultPair.EMPTY.
                    final ResultPair hashes = commitish != null && ObjectIds.isValidSha(commitish)
                            ? new ResultPair(new LabeledValue(ObjectIds.parseSha(commitish)), null)
                            : ResultPair.EMPTY;

                    // The log opens through a callback that calls finishOpening with mainThread
                    // false and no line, so the frame is not shown a second time. If openLog
                    // returns false, frame stays null and the method returns false.
                    final boolean opened = LogOpenAction.openLog(context.getMainPresenter(), changeset, hashes, shell, pair -> finishOpening((ContentFrame) ((BlockSplit) pair).getFirst(), (DialogParent) ((BlockSplit) pair).getSecond(), null, false));
                    if (opened)
                        return true;
                }
                else if (target == OpenTarget2.blame)
                {
                    try
                    {
                        // blameFile passes on the cancellation of the blame computation without declaring it
                        if (false) throw (TaskCancelledException) null;
                        final GitAnnotateFrame blame = BlameGenerator2.blameFile(changeset, null, context.getMainPresenter(), context.getMainPresenter().getKeyStrokeMapper(), monitor, CancelToken.NEVER, shell);
                        frame = blame;
                        // A null blame leaves frame null, so the method returns false below.
                        parent = blame != null ? blame.getRepository() : null;
                    }
                    catch (TaskCancelledException e)
                    {
                        throw new RegistrationException(e);
                    }
                }
                else if (target == OpenTarget2.deepGit)
                {
                    final String commitish = open.getAnchorCommit();
                    final TextSource2 rev = commitish != null && ObjectIds.isValidSha(commitish) ? ObjectIds.parseSha(commitish) : null;
                    // A copy is needed because the lambda can only capture an effectively final
                    // variable, and line was reassigned above.
                    final Integer lineFinal = line;

                    // createBlame runs synchronously on the SWT thread through syncEvaluate, and
                    // its result is cast to a frame.
                    frame = (ContentFrame) UiThread.syncEvaluate(() -> BlameSupport.createBlame(changeset, lineFinal, rev, context.getMainPresenter()), null);
                    parent = frame != null ? frame.getRepository() : null;
                }
                else
                {
                    // Any other Git target throws RegistrationException instead of returning
                    // false.
                    throw new RegistrationException(String.valueOf(target));
                }
            }
        }
        catch (NorteRexException e)
        {
            log.error(e.getMessage(), e);
            ErrorDialogs.showError(e, true, shell);
            return false;
        }
        catch (TaskCancelledException e)
        {
            return false;
        }

        if (frame == null)
            return false;

        // With mainThread true, finishOpening shows the frame. For annotate frames it also selects
        // the zero-based line from splitLineSuffix.
        finishOpening(frame, parent, line, true);
        return true;
    }

    public void showLog ()
    {
        UiThread.checkSwtThread();

        new LogView4(context.getMainPresenter()).show();
    }

    /**
     * Resolves the directory in a scheduled RepositoryResolveAction with the given tab name;
     * nothing opens synchronously.
     */
    public void openRepository (@NotNull File file, @Nullable String tabName, @NotNull TaskScheduler callback, @NotNull EdtHolder scheduler)
    {
        UiThread.checkSwtThread();

        callback.schedule(new RepositoryResolveAction(file, false, tabName, null, context, scheduler));
    }

    /**
     * Splits off an optional ":line" suffix. If a blame for the file already exists it is
     * refocused; otherwise a BlameAction is scheduled at that zero-based line.
     */
    public void openPath (@NotNull String argument, @NotNull TaskScheduler scheduler, @NotNull EdtHolder callback)
    {
        UiThread.checkSwtThread();

        BlockSplit<String, Integer> parts = splitLineSuffix(argument);

        File file = new File(parts.getFirst());

        if (focusExistingBlame(file))
            return;

        scheduler.schedule(new BlameAction(file, parts.getSecond(), null, context, callback));
    }

    /**
     * Same pattern as openPath, but an existing LicenseDialog frame with the same selected file is
     * reused, and otherwise a DeepGitAction is scheduled.
     */
    public void showFileAt (@NotNull String argument, @NotNull TaskScheduler callback, @NotNull EdtHolder scheduler)
    {
        UiThread.checkSwtThread();

        BlockSplit<String, Integer> parts = splitLineSuffix(argument);

        File file = new File(parts.getFirst());
        if (focusExistingFileLog(file))
            return;

        callback.schedule(new DeepGitAction(file, parts.getSecond(), null, context, scheduler));
    }

    /**
     * Last step for frames opened from openTarget, and it does nothing unless both frame and
     * parent exist. It then runs synchronously on the SWT thread: it shows the frame when
     * mainThread is set, selects the line in annotate frames, and runs the one-time VCS check, the
     * plain-text password warning and crash-log collection against the parent.
     */
    private void finishOpening (@Nullable ContentFrame frame, @Nullable DialogParent dialogParent, @Nullable Integer line, boolean mainThread)
    {
        if (frame == null || dialogParent == null)
            return;

        UiThread.syncExec(() ->
        {
            if (mainThread)
                frame.show();

            if (frame instanceof AnnotateFrame && line != null)
                ((AnnotateFrame) frame).selectLine(line);

            // The result is ignored because the frame is already open; a missing executable only
            // brings up the warning dialog.
            checkVcsConfigured(dialogParent);
            warnPlainTextPasswords(dialogParent);
            flushSettings(dialogParent);
        });
    }

    /**
     * For each Git repository in the session, posts a warning notification when .git/config exists
     * and .git/index.lock is a file. A repository whose .git is not a directory with a config file
     * is skipped even if a lock exists.
     */
    private void warnLockedIndexes ()
    {
        final NotificationManager submodules = context.getNotificationManager();

        for (Repository repository : (Set<Repository>) session.getRepositories().getRepositories())
        {
            if (!repository.isGit())
                continue;

            final File repoDir = repository.getAbsoluteDirectory();
            final File lockFile = new File(repoDir, ".git/index.lock");

            if (new File(repoDir, ".git/config").isFile() && lockFile.isFile())
            {
                final CrashedCommandDialog n = new CrashedCommandDialog(this, "index.lock", repoDir.getAbsolutePath(), "Repository '" + repoDir + "' has a locked index.", Severity2.WARNING, null, true, submodules, lockFile);
                n.refreshEnabled();
            }
        }
    }

    /**
     * Gives each repository to a panel. Unless isByDrop is set, a repository already listed by a
     * panel other than the reusable current one goes to that panel, and the first match wins. The
     * rest split into Git and non-Git sets. An idle current panel, when not forcing, takes the set
     * that matches its availability, and each remaining set goes to a found or new panel. Only
     * when exactly one panel received work is it activated and maybeNag called.
     */
    private void distributePanels (
            Set toShow, @Nullable MissingRepositoryAction current, @Nullable ViewTarget target,
            boolean isForcePanel, boolean isByDrop, boolean isDiscard)
    {
        // A requested target is only allowed with a current panel that has that same target; a
        // null on either side skips this check.
        Assertions.check(target == null || current == null || current.getTarget() == target);

        final Set filesGit = new HashSet();
        final Set filesOther = new HashSet();
        final Set targetPanels = new HashSet();

        // current is reused only when not forcing a new panel and when it is idle. Otherwise every
        // leftover repository goes through findOrCreatePanel.
        final MissingRepositoryAction reusable = !isForcePanel && current != null && current.isIdle() ? current : null;

        nextFile:
        for (Repository repo : (Set<Repository>) toShow)
        {
            final List panels = findPanels(repo, target);

            // Dropped repositories always go to the reusable or a found or new panel, even if
            // another panel already lists them.
            if (!isByDrop)
            {
                for (MissingRepositoryAction panel : (List<MissingRepositoryAction>) panels)
                {
                    if (reusable == null || reusable != panel)
                    {
                        targetPanels.add(panel);
                        continue nextFile;
                    }
                }
            }

            if (repo.isGit())
                filesGit.add(repo);
            else
                filesOther.add(repo);
        }

        if (reusable != null)
        {
            // isAvailable serves as the Git-compatible flag here, as in findPanels and
            // findOrCreatePanel. For example, an idle available panel given two Git repositories
            // and one Hg repository takes the two Git ones and leaves the Hg one for a non-Git
            // panel.
            final Set targetSet = reusable.isAvailable() ? filesGit : filesOther;
            if (targetSet.size() > 0)
            {
                reusable.markMissing(targetSet, isDiscard);
                // Cleared so the same repositories are not given to another panel in the steps
                // below.
                targetSet.clear();
                targetPanels.add(reusable);
            }
        }

        // When forcing, current is excluded from findOrCreatePanel, so the repositories land in a
        // different panel.
        final MissingRepositoryAction addTo = isForcePanel ? current : null;

        if (filesGit.size() > 0)
        {
            final MissingRepositoryAction panel = findOrCreatePanel(true, addTo, target);
            panel.markMissing(filesGit, isDiscard);
            targetPanels.add(panel);
        }

        if (filesOther.size() > 0)
        {
            // Non-Git panels never get a target; findOrCreatePanel asserts this.
            final MissingRepositoryAction panel = findOrCreatePanel(false, addTo, null);
            panel.markMissing(filesOther, isDiscard);
            targetPanels.add(panel);
        }

        // targetPanels is a set, so a panel that got both kinds counts once. When Git and Hg
        // repositories went to two different panels, neither is activated.
        if (targetPanels.size() == 1)
        {
            final MissingRepositoryAction panel = (MissingRepositoryAction) targetPanels.iterator().next();

            panel.activate();
            context.getListener().maybeNag(panel.getRepository());
        }
    }

    /**
     * Returns the first existing panel that passes every check: it is not except, its target fits
     * (any target if none is requested), it lists no missing repositories, it is idle, it has no
     * child shells and its VCS kind matches. If none passes, a new panel is created. Among several
     * candidates, the iteration order of collectPanels' HashSet decides which one wins.
     */
    @NotNull
    private MissingRepositoryAction findOrCreatePanel (boolean isVcsCompatible, @Nullable MissingRepositoryAction except, @Nullable ViewTarget target)
    {
        Assertions.check(isVcsCompatible || target == null);

        for (MissingRepositoryAction panel : collectPanels())
        {
            if (panel == except)
                continue;

            ViewTarget panelTarget = panel.getTarget();
            if (panelTarget == null || target != null && panelTarget != target)
                continue;

            if (panel.getMissingRepositories().size() > 0)
                continue;

            if (!panel.isIdle())
                continue;

            // A panel with open child shells, such as a dialog, is skipped.
            if (panel.getShell().getShells().length > 0)
                continue;

            if (isVcsCompatible != panel.isAvailable())
                continue;

            return panel;
        }

        return createPanel(isVcsCompatible, target);
    }

    private BlockSplit<Repository, String> parseUri (@Nullable String uri)
    {
        Repository repository = null;
        String url = null;

        if (uri != null)
        {
            if (uri.startsWith("git://"))
            {
                url = uri;
            }
            else if (uri.startsWith("norterex://"))
            {
                // The search starts after the prefix, so slash is positive whenever a slash
                // follows it; with no slash, nothing is parsed.
                final int slash = uri.indexOf('/', "norterex://".length());
                if (slash > 0)
                {
                    final String cmd = uri.substring("norterex://".length(), slash);
                    final String arg = uri.substring(slash + 1);

                    if ("cloneRepo".equals(cmd))
                        url = arg;
                }
            }
            else if (uri.startsWith("sourcetree://"))
            {
                final int slash = uri.indexOf('/', "sourcetree://".length());
                if (slash > 0)
                {
                    final String cmd = uri.substring("sourcetree://".length(), slash);
                    String arg = uri.substring(slash + 1);

                    if ("cloneRepo".equals(cmd))
                    {
                        url = arg;

                        // the clone URL may be passed as an encoded "cloneUrl=" query parameter
                        if (url.contains("&") && url.contains("%3A"))
                        {
                            // When several cloneUrl= parts exist, the last one decoded wins. If
                            // decoding fails, url keeps its earlier value.
                            for (String part : TextUtils.splitWithDelimiters(url, "&", false))
                            {
                                if (part.startsWith("cloneUrl="))
                                {
                                    arg = part.substring("cloneUrl=".length());

                                    try
                                    {
                                        url = URLDecoder.decode(arg, "UTF-8");
                                    }
                                    catch (UnsupportedEncodingException e)
                                    {
                                        log.warn(e.getMessage(), e);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else if (uri.startsWith("github-mac://"))
            {
                url = extractOpenRepoPath(uri, "github-mac://");
            }
            else if (uri.startsWith("github-windows://"))
            {
                url = extractOpenRepoPath(uri, "github-windows://");
            }
            else
            {
                repository = context.getRepositories().openRepositoryWithResolver(new File(uri), context, null);
            }
        }

        return new BlockSplit<Repository, String>(repository, url);
    }

    @Nullable
    private String extractOpenRepoPath (String uri, String prefix)
    {
        final int slash = uri.indexOf('/', prefix.length());
        if (slash > 0)
        {
            final String cmd = uri.substring(prefix.length(), slash);
            final String arg = uri.substring(slash + 1);

            if ("openRepo".equals(cmd))
                return arg;
        }

        return null;
    }

    /**
     * Prefers a panel that already lists the repository, then any reusable panel. Failing both, it
     * creates a panel whose kind follows the repository, or isGitDefault when there is no
     * repository.
     */
    @NotNull
    private MissingRepositoryAction getPanelFor (@Nullable Repository repository, boolean isGitDefault, boolean isForcePanel)
    {
        final MissingRepositoryAction panel = findReusablePanel(repository, null, isForcePanel);
        if (panel != null)
            return panel;

        return createPanel(repository != null ? repository.isGit() : isGitDefault, null);
    }

    /**
     * A parsed repository goes through resolve with isDiscardMissing true. Without a repository, a
     * URL starts an import into the panel, and no URL just runs showPanel on it. A null panel is
     * allowed only when a repository is given.
     */
    private void openRepoOrClone (@Nullable Repository repository, @Nullable final String url, @Nullable MissingRepositoryAction panel)
    {
        UiThread.checkSwtThread();

        if (repository != null)
        {
            resolve(repository, panel, false, true);
        }
        else
        {
            if (panel == null)
                throw new RegistrationException();

            if (url != null)
            {
                context.getPullService().runImport(url, panel, null, panel.getRepository());
            }
            else
            {
                showPanel(panel);
            }
        }
    }

    /**
     * Restores and activates the first GitAnnotateFrame whose revision file equals the given file.
     * File.equals compares path names, so two different spellings of the same file do not match.
     */
    private boolean focusExistingBlame (File file)
    {
        for (ContentFrame panel : context.getFrameContext().getFrameManager().getFrames())
        {
            if (!(panel instanceof GitAnnotateFrame))
                continue;

            final GitAnnotateFrame blame = (GitAnnotateFrame) panel;
            final Changeset changeset = blame.getRevision();

            if (changeset.getFile().equals(file))
            {
                blame.setMinimized(false);
                blame.activate();
                return true;
            }
        }

        return false;
    }

    private boolean focusExistingFileLog (File file)
    {
        for (ContentFrame panel : context.getFrameContext().getFrameManager().getFrames())
        {
            if (!(panel instanceof LicenseDialog))
                continue;

            final LicenseDialog logPanel = (LicenseDialog) panel;

            // Objects.equals lets a frame with no selected file be compared without a
            // NullPointerException.
            if (Objects.equals(logPanel.getSelectedFile(), file))
            {
                logPanel.setMinimized(false);
                logPanel.activate();
                return true;
            }
        }

        return false;
    }

    /**
     * Reports whether opening may go ahead. The flag is cleared before the dialog, so only the
     * first call while unconfigured returns false and shows the warning with an executable choice.
     * Later calls return true even if nothing was configured.
     */
    private boolean checkVcsConfigured (DialogParent dialogParent)
    {
        if (!noVcsConfigured)
            return true;

        noVcsConfigured = false;

        final MessageDialog dialog = MessageDialog.showWarning("No DVCS Configured", "Neither the Git nor Hg executable is configured in the preferences.", "Only a very limited functionality is available without having the command line Git or Hg executable configured.", true, dialogParent);
        dialog.show(new ExecutableSelectOption(this, dialogParent));

        return false;
    }

    /**
     * A setting of exactly FALSE skips everything, while null or TRUE goes on. If isLocked is
     * false, the setting is turned off with no dialog; if it is true, the plain-text dialog is
     * shown first and then the setting is turned off. An access failure shows a different dialog
     * and leaves the setting as it was, so the check runs again next time.
     */
    private void warnPlainTextPasswords (final DialogParent dialogParent)
    {
        if (Boolean.FALSE.equals(session.getSettings().getWarnForMissingMasterPassword()))
            return;

        try
        {
            if (!session.getPasswords().isLocked())
            {
                session.getSettings().setWarnForMissingMasterPassword(false);
                return;
            }

            Dialogs.showErrorAsync("Password Store", "Your saved passwords are stored in plain text.", "Please consider to protect the passwords which " + AppLocations.getSecondaryPath() + " stores by a master password.\n\nGo to Preferences - Authentication to configure the master password there.", false, dialogParent);
            session.getSettings().setWarnForMissingMasterPassword(false);
        }
        catch (IOException | GeneralSecurityException e)
        {
            log.error(e.getMessage(), e);
            Dialogs.showErrorAsync("Password Store", "Password store could not be accessed. Check Preferences - Authentication and (re)set your master password.", null, false, dialogParent);
        }
    }

    private void flushSettings (DialogParent dialogParent)
    {
        // Passes the logger and dialog parent to collectCrashLogs. It is the last of the checks
        // that follow an open.
        context.getThreadPoolAlt().collectCrashLogs(log, dialogParent);
    }

    /**
     * Returns the VCS kind (true for Git) of the first recently used repository that is not
     * visible. Callers use the result as the Git or non-Git choice for new panels.
     */
    private boolean hasOpenRepositories ()
    {
        final List repos = session.getRepositories().getRecentlyUsed();

        for (Object repo1 : repos)
        {
            Repository repository = (Repository) repo1;
            if (!repository.isVisible())
                return repository.isGit();
        }

        // defaults to Git
        return true;
    }

    /**
     * Builds and shows a new panel. A Git-compatible request, or a log target, gets the requested
     * view, chosen by the prefer-log-window setting when target is null. Any other request gets a
     * RepositoryPane constructed with false. Every creation also checks the evaluation reminder.
     */
    @NotNull
    private MissingRepositoryAction createPanel (boolean isVcsCompatible, @Nullable ViewTarget target)
    {
        UiThread.checkSwtThread();

        final MissingRepositoryAction panel;

        if ((target == ViewTarget.log || isVcsCompatible))
        {
            if (target == null)
                target = session.getSettings().getProjectSettings().isPreferLogWindow() ? ViewTarget.log : ViewTarget.main;

            if (target == ViewTarget.main)
            {
                panel = new RepositoryPane(context, true);
            }
            else if (target == ViewTarget.log)
            {
                panel = new LogView4(context.getMainPresenter());
            }
            else
            {
                // Reached only for a non-null target other than main or log.
                throw new RegistrationException();
            }
        }
        else
        {
            panel = new RepositoryPane(context, false);
        }

        panel.show();
        showDemoReminder();

        return panel;
    }

    private void showPanel (@NotNull final MissingRepositoryAction panel)
    {
        final ClientContext guiContext = session.getRepositories();
        final StartupSettings settings = session.getSettings().getProjectSettings();

        // If reopening is enabled and saved repositories are returned, they are distributed with
        // this panel as current and the welcome dialog is skipped.
        if (settings.isReopenLastRepositories())
        {
            final Set repositories = guiContext.takeReopenAtStartup();

            if (repositories.size() >= 1)
            {
                refresh(repositories, panel, null, false, false);
                return;
            }
        }

        if (!settings.isShowWelcomeDialog())
            return;

        UiThread.asyncExecUnless(new OpenWelcomeDialogRunnable(this, guiContext, panel, settings), panel);
    }

    /**
     * Checks in order: a panel already listing the repository (with any target), then current if
     * it is reusable, then the first reusable panel without child shells. Unlike the others,
     * current is not checked for child shells.
     */
    @Nullable
    private MissingRepositoryAction findReusablePanel (@Nullable Repository repository, @Nullable MissingRepositoryAction current, boolean isForcePanel)
    {
        if (repository != null)
        {
            final List panels = findPanels(repository, null);

            if (panels.size() >= 1)
                return (MissingRepositoryAction) panels.get(0);
        }

        if (current != null && isReusable(current, isForcePanel))
            return current;

        for (MissingRepositoryAction panel : collectPanels())
        {
            if (!isReusable(panel, isForcePanel))
                continue;

            if (panel.getShell().getShells().length > 0)
                continue;

            return panel;
        }

        return null;
    }

    /**
     * With isForcePanel, only an empty missing-repository list counts; without it, only a panel
     * whose icon is CommandStatus.OK counts.
     */
    private boolean isReusable (MissingRepositoryAction panel, boolean isForcePanel)
    {
        if (isForcePanel)
            return panel.getMissingRepositories().isEmpty();

        return panel.getIcon() == CommandStatus.OK;
    }

    /**
     * Acts only for a non-commercial licence and only when the trial checkpoint is due.
     * refreshCheckpoint runs before the notification is posted.
     */
    private void showDemoReminder ()
    {
        if (!context.getBranches().getLicense().isNonCommercial())
        {
            return;
        }

        final TrialState manager = context.getAppContext().getSettings().getListSettings();
        if (!manager.isCheckpointDue())
            return;

        manager.refreshCheckpoint();
        new EvaluationReminderDialog(this, "demo-reminder-" + manager.getTrialEnd(), null, "You can freely evaluate " + AppLocations.getSecondaryPath() + " until " + LicenseFile.DATE_FORMAT.format(manager.getTrialEnd()) + ".", Severity2.INFO, null, true, context.getNotificationManager(), manager).refreshEnabled();
    }

    /**
     * Collects panels of the repository's VCS kind that list it as missing and have a target,
     * optionally limited to one target. Their order follows the HashSet from collectPanels.
     */
    @NotNull
    private List findPanels (@NotNull Repository repository, @Nullable ViewTarget target)
    {
        List panels = new ArrayList();

        for (MissingRepositoryAction panel : collectPanels())
        {
            if (repository.isGit() != panel.isAvailable())
                continue;

            final ViewTarget panelTarget = panel.getTarget();

            if (!panel.getMissingRepositories().contains(repository))
                continue;

            if (panelTarget == null)
                continue;

            if (target != null && target != panelTarget)
                continue;

            panels.add(panel);
        }

        return panels;
    }

    /**
     * Filters the frame manager's frames down to MissingRepositoryAction instances. The HashSet
     * drops duplicates and does not keep frame order.
     */
    private Collection<MissingRepositoryAction> collectPanels ()
    {
        final Set<MissingRepositoryAction> panels = new HashSet<>();

        for (ContentFrame panel : context.getFrameContext().getFrameManager().getFrames())
        {
            if (!(panel instanceof MissingRepositoryAction))
                continue;

            panels.add((MissingRepositoryAction) panel);
        }

        return panels;
    }

    /**
     * Splits a trailing ":N" off into a zero-based line; for example, "a/B.java:12" gives
     * ("a/B.java", 11) and ":0" gives -1. The colon may be neither first nor last. A non-numeric
     * suffix, as in "C:\x", leaves the argument whole with a null line.
     */
    @NotNull
    private BlockSplit<String, Integer> splitLineSuffix (@NotNull String argument)
    {
        Integer line = null;

        final int colon = argument.lastIndexOf(':');
        if (colon > 0 && colon < argument.length() - 1)
        {
            final String suffix = argument.substring(colon + 1);
            try
            {
                line = Integer.parseInt(suffix) - 1;
                argument = argument.substring(0, colon);
            }
            catch (NumberFormatException ignored)
            {
            }
        }

        return new BlockSplit<String, Integer>(argument, line);
    }
}
