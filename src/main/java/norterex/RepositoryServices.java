/*
 * Holds the services for the repository views and hands them out through several interfaces,
 * returning itself where it acts as revision resolver, root-settings source or item factory. The
 * constructor rejects null inputs and then builds the few objects it owns. These are a
 * ContextHolder over the session holder's task context, one WorkingSet reused by
 * getRepositoryFacade, getRemoteCatalog and getCompareLauncher, and a CancelCallback shared by
 * every version check. createEnvironment assembles a command, a version check and a transport for
 * a dialog parent, and both resolve and RepositoryLookup wrap that environment in a
 * CommandSession. Per-root settings come from the preferences, looked up by the root's directory.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.hgapp.file.state.transport.HgTransportConfig;
import com.miratra.hgapp.file.state.transport.HgTransportFactory;

import lombok.SneakyThrows;

public final class RepositoryServices implements RevisionResolver, RepositoryViewContext, RootSettingsSource, ItemFactory {
    private final MercurialMarker repositoryHandle;
    private final Listener2 repositoryLocator;
    private final ImportHandler repositoryFactory;
    private final AppServices repositoryContext;
    /**
     * Source of MercurialCommand objects for createRevisionState and of revisions for create. It
     * is distinct from getRevisionResolver, which returns this.
     */
    private final ChangeProvider revisionResolver;
    /**
     * Holds the GravatarCache returned by getGravatarCache. getEventBus does not read this field;
     * it asks the repository context instead.
     */
    private final GravatarCache eventBus;
    /**
     * Commit-list model. It also supplies getHistoryModel's annotate layout setting and the
     * Settings store returned by getSettings.
     */
    private final SaveableState repositoryModel;
    private final FileOpenListener historyProvider;
    private final ContextVisitor changesetCache;
    private final BinaryFileDetector fileTracker;
    private final DateFormatSource dateFormatSource;
    /**
     * Passed into every CommandEnvironment. It is also returned by getSettingsHolder and, typed as
     * HgRepositoryRegistry, by getRepositoryModel.
     */
    private final HgRepositoryCache settingsHolder;
    private final FileMonitor workingSetHolder;
    /**
     * Supplies the task context, frame context, action handler, SSH session context and
     * notification manager.
     */
    private final RepositoryServices2 sessionHolder;
    /**
     * Configuration handed to HgTransportFactory.create on each createTransport call.
     */
    private final HgTransportConfig transportFactory;
    private final SelectionCallback logSink;
    /**
     * Built once from the session holder's task context; getCommandQueue returns this same
     * instance.
     */
    private final ContextHolder commandQueue;
    /**
     * The single WorkingSet built in the constructor and returned by getRepositoryFacade,
     * getRemoteCatalog and getCompareLauncher.
     */
    private final WorkingSet repositoryFacade;
    private final DiffPanelProvider statusProvider;
    /**
     * Created with true in the constructor and shared by every MercurialVersionCheck that
     * createFileState makes.
     */
    private final CancelCallback stateModel;

    /**
     * Checks all 17 arguments in parameter order and throws IllegalArgumentException carrying the
     * index (0 to 16) of the first null one. No field is assigned until every check has passed.
     */
    public RepositoryServices(@NotNull MercurialMarker repositoryHandle, @NotNull Listener2 repositoryLocator, @NotNull ImportHandler repositoryFactory, @NotNull AppServices repositoryContext, @NotNull ChangeProvider revisionResolver, @NotNull GravatarCache eventBus, @NotNull SaveableState repositoryModel, @NotNull FileOpenListener historyProvider, @NotNull ContextVisitor changesetCache, @NotNull BinaryFileDetector fileTracker, @NotNull DiffPanelProvider statusProvider, @NotNull DateFormatSource dateFormatSource, @NotNull HgRepositoryCache settingsHolder, @NotNull FileMonitor workingSetHolder, @NotNull RepositoryServices2 sessionHolder, @NotNull SelectionCallback logSink, @NotNull HgTransportConfig transportFactory) {
        if (repositoryHandle == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (repositoryLocator == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (repositoryFactory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if (repositoryContext == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        if (revisionResolver == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        if (eventBus == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
        }
        if (repositoryModel == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
        }
        if (historyProvider == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
        }
        if (changesetCache == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "8"));
        }
        if (fileTracker == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "9"));
        }
        if (statusProvider == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "10"));
        }
        if (dateFormatSource == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "11"));
        }
        if (settingsHolder == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "12"));
        }
        if (workingSetHolder == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "13"));
        }
        if (sessionHolder == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "14"));
        }
        if (logSink == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "15"));
        }
        if (transportFactory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "16"));
        }
        this.repositoryHandle = repositoryHandle;
        this.repositoryLocator = repositoryLocator;
        this.repositoryFactory = repositoryFactory;
        this.repositoryContext = repositoryContext;
        this.revisionResolver = revisionResolver;
        this.eventBus = eventBus;
        this.repositoryModel = repositoryModel;
        this.historyProvider = historyProvider;
        this.changesetCache = changesetCache;
        this.fileTracker = fileTracker;
        this.statusProvider = statusProvider;
        this.dateFormatSource = dateFormatSource;
        this.settingsHolder = settingsHolder;
        this.workingSetHolder = workingSetHolder;
        this.sessionHolder = sessionHolder;
        this.transportFactory = transportFactory;
        this.logSink = logSink;
        // The session holder's task context is read once here, so the ContextHolder keeps the
        // object returned at construction time.
        this.commandQueue = new ContextHolder(sessionHolder.getTaskContext());
        // Every injected field is assigned before this line, and the WorkingSet receives this.
        // stateModel and repositoryFacade are still unset while the WorkingSet's constructor runs.
        this.repositoryFacade = new WorkingSet(repositoryContext.getContext(), repositoryHandle, repositoryContext.getProject(), repositoryContext.getEventBus(), sessionHolder.getFrameContext().getFrameManager(), this, fileTracker, statusProvider, repositoryContext.getRepositoryTree(), repositoryContext.getToolRegistry(), repositoryContext.getSuppressionStore());
        this.stateModel = new CancelCallback(true);
    }

    @Override
    @NotNull
    public FrameContext getFrameContext() {
        // The frame context comes from the session holder, where RepositoryFacade.createWorkingSet
        // also gets its frame manager.
        FrameContext frameContext = this.sessionHolder.getFrameContext();
        if (frameContext == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return frameContext;
    }

    @NotNull
    public HgRepositoryCache getSettingsHolder() {
        // Returns the injected cache; createEnvironment reads the field directly instead of
        // calling this.
        HgRepositoryCache hgRepositoryCache = this.settingsHolder;
        if (hgRepositoryCache == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return hgRepositoryCache;
    }

    @NotNull
    public CommandEnvironment createEnvironment(@Nullable DialogParent dialogParent) {
        MercurialCommand mercurialCommand = this.createRevisionState(dialogParent);
        MercurialVersionCheck mercurialVersionCheck = this.createFileState(dialogParent);
        ScriptFactory script = this.createTransport(dialogParent);
        CommandEnvironment commandEnvironment = new CommandEnvironment(mercurialCommand, mercurialVersionCheck, script, TempFiles.getTempDir(), this.settingsHolder);
        if (commandEnvironment == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return commandEnvironment;
    }

    @Override
    @NotNull
    @SneakyThrows
    public CommandSession resolve(@NotNull RepositoryRoot clientContext, int priority, @NotNull DialogParent dialogParent) {
        if (clientContext == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (dialogParent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        CommandSession commandSession = new CommandSession(clientContext, this.createEnvironment(dialogParent), priority);
        if (commandSession == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return commandSession;
    }

    @Override
    @NotNull
    public CommitLogMenus getCommitLogMenus() {
        // The commit log menus come from the Mercurial marker's data source.
        CommitLogMenus commitLogMenus = this.repositoryHandle.getDataSource();
        if (commitLogMenus == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return commitLogMenus;
    }

    @Override
    @NotNull
    public ToolBarStructure getToolBarStructure() {
        // Reads the log toolbar from the repository context's toolbar provider.
        ToolBarStructure toolBarStructure = this.repositoryContext.getToolBarProvider().getHgLogToolBar();
        if (toolBarStructure == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return toolBarStructure;
    }

    @Override
    @NotNull
    public KeyStrokeMapping getKeyStrokeMapping() {
        // getShortcutMapping follows the same path through the project and returns the same
        // object.
        KeyStrokeMapping keyStrokeMapping = this.repositoryContext.getProject().getProject();
        if (keyStrokeMapping == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return keyStrokeMapping;
    }

    @Override
    @NotNull
    public CompareEditorSettings createCompareEditorSettings() {
        // A new CompareEditorSettings is created on every call.
        CompareEditorSettings compareEditorSettings = new CompareEditorSettings();
        if (compareEditorSettings == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return compareEditorSettings;
    }

    @Override
    @NotNull
    public RevisionResolver getRevisionResolver() {
        if (this == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return this;
    }

    @Override
    @NotNull
    public GravatarCache getGravatarCache() {
        GravatarCache gravatarCache = this.eventBus;
        if (gravatarCache == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return gravatarCache;
    }

    @Override
    @NotNull
    public SaveableState getCommitList() {
        SaveableState model = this.repositoryModel;
        if (model == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return model;
    }

    @Override
    @NotNull
    public HistoryModel2 getHistoryModel() {
        // The history model is the annotate layout setting held by the commit-list model.
        HistoryModel2 historyModel2 = this.repositoryModel.getHgAnnotateLayoutSetting();
        if (historyModel2 == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return historyModel2;
    }

    @Override
    @NotNull
    public EventBus getEventBus() {
        // Reads the event bus from the repository context, the same object
        // RepositoryFacade.getEventBus and both BranchTreeModel builders receive.
        EventBus eventBus = this.repositoryContext.getEventBus();
        if (eventBus == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return eventBus;
    }

    @Override
    @NotNull
    public RootSettingsSource getChangedFiles() {
        // Returns this object as the RootSettingsSource, whose getRoots and getRootConfig are
        // defined below.
        if (this == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return this;
    }

    @Override
    @NotNull
    public FileOpenListener getFileOpenListener() {
        FileOpenListener fileOpenListener = this.historyProvider;
        if (fileOpenListener == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return fileOpenListener;
    }

    @Override
    @NotNull
    public TaskContext getTaskContext() {
        // The task context comes from the session holder on each call rather than from the
        // ContextHolder built in the constructor.
        TaskContext taskContext = this.sessionHolder.getTaskContext();
        if (taskContext == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return taskContext;
    }

    @Override
    @NotNull
    public ContextVisitor getStatusModel() {
        // The field named changesetCache is what callers receive as the status model.
        ContextVisitor visitor = this.changesetCache;
        if (visitor == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return visitor;
    }

    @Override
    @NotNull
    public BinaryFileDetector getFileTracker() {
        BinaryFileDetector binaryFileDetector = this.fileTracker;
        if (binaryFileDetector == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return binaryFileDetector;
    }

    @Override
    @NotNull
    public RangeLookup getRepositoryStatus() {
        // Status source of the repository tree; RepositoryFacade.getStatus exposes it.
        RangeLookup task = this.repositoryContext.getRepositoryTree().getStatusSource();
        if (task == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return task;
    }

    @NotNull
    public WorkingSet getRepositoryFacade() {
        WorkingSet workingSet = this.repositoryFacade;
        if (workingSet == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return workingSet;
    }

    @Override
    @NotNull
    public RemoteCatalog getRemoteCatalog() {
        WorkingSet workingSet = this.repositoryFacade;
        if (workingSet == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return workingSet;
    }

    @Override
    @NotNull
    public Set getRoots() {
        // Raw Set of roots from the repository context's preferences; its element type is not
        // fixed here.
        Set root = this.repositoryContext.getPreferences().getRoots();
        if (root == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return root;
    }

    @Override
    @NotNull
    public RootConfig getRootConfig(@NotNull RepositoryRoot clientContext) {
        if (clientContext == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        RootConfig rootConfig = this.repositoryContext.getPreferences().getRootSettings(clientContext.getDirectory());
        if (rootConfig == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return rootConfig;
    }

    @NotNull
    public ClientContext getRepositoryInfo() {
        // Repository information comes from the repository context's getRepositories.
        ClientContext repositoryDb = this.repositoryContext.getRepositories();
        if (repositoryDb == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return repositoryDb;
    }

    @Override
    @NotNull
    public KeyStrokeMapping getShortcutMapping() {
        KeyStrokeMapping keyStrokeMapping = this.repositoryContext.getProject().getProject();
        if (keyStrokeMapping == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return keyStrokeMapping;
    }

    @Override
    @NotNull
    public Settings getSettings() {
        // Store of the commit-list model, which RepositoryFacade.getTreeModel also returns.
        Settings settings = this.repositoryModel.getStore();
        if (settings == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return settings;
    }

    @Override
    @NotNull
    public Identified create(@NotNull Changeset changeset, boolean flag) {
        if (changeset == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        Identified identified = RepositoryCache2.forRevision(changeset, flag, this.revisionResolver);
        if (identified == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return identified;
    }

    @Override
    @NotNull
    public DateFormatSource getDateFormatSource() {
        DateFormatSource dateFormatSource = this.dateFormatSource;
        if (dateFormatSource == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return dateFormatSource;
    }

    @Override
    @NotNull
    public ItemFactory getItemFactory() {
        // Returns this object as the ItemFactory, whose create method is defined above.
        if (this == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return this;
    }

    @Override
    @NotNull
    public SuppressionStore getSuppressionStore() {
        // The suppression store comes from the repository context, the same source the WorkingSet
        // receives in the constructor.
        SuppressionStore commandRunner = this.repositoryContext.getSuppressionStore();
        if (commandRunner == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return commandRunner;
    }

    @NotNull
    public ActionHandler getSessionState() {
        // The session holder's action handler; createFileState passes it to every version check.
        ActionHandler actionHandler = this.sessionHolder.getActionHandler();
        if (actionHandler == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return actionHandler;
    }

    @NotNull
    public DiffPanelProvider getStatusProvider() {
        DiffPanelProvider diffPanelProvider = this.statusProvider;
        if (diffPanelProvider == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return diffPanelProvider;
    }

    @Override
    @NotNull
    public SelectionCallback getLogSink() {
        // Returns the injected selection callback unchanged.
        SelectionCallback selectionCallback = this.logSink;
        if (selectionCallback == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return selectionCallback;
    }

    @Override
    @NotNull
    public ToolRegistry getToolRegistry() {
        // The tool registry comes from the repository context, as it does for the WorkingSet.
        ToolRegistry taskRunner = this.repositoryContext.getToolRegistry();
        if (taskRunner == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return taskRunner;
    }

    @Override
    @NotNull
    public FileMonitor getWorkingSetHolder() {
        FileMonitor fileMonitor = this.workingSetHolder;
        if (fileMonitor == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return fileMonitor;
    }

    @Override
    @NotNull
    public ContentProvider getContentProvider() {
        // Reaches the same object as RepositoryFacade.getContentProvider, but here a null result
        // throws IllegalStateException.
        ContentProvider contentProvider = this.repositoryContext.getContext().getRefreshable();
        if (contentProvider == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return contentProvider;
    }

    @NotNull
    public MercurialVersionCheck createFileState(@Nullable DialogParent dialogParent) {
        // Each call makes a new version check, but all of them share stateModel and the session
        // holder's action handler. dialogParent may be null.
        MercurialVersionCheck mercurialVersionCheck = new MercurialVersionCheck(this.stateModel, this.getSessionState(), dialogParent);
        if (mercurialVersionCheck == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return mercurialVersionCheck;
    }

    @NotNull
    public ScriptFactory createTransport(@Nullable DialogParent dialogParent) {
        HgTransportFactory factory;
        if (dialogParent != null) {
            factory = HgTransportFactory.create(this.transportFactory, this.sessionHolder.getSshSessionContext(), dialogParent);
        } else {
            factory = HgTransportFactory.create(this.transportFactory, this.sessionHolder.getSshSessionContext());
        }
        HgTransportFactory hgTransportFactory = factory;
        if (hgTransportFactory == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return hgTransportFactory;
    }

    public RepositoryServices2 getSessionHolder() {
        return this.sessionHolder;
    }

    @NotNull
    public MercurialMarker getRepositoryHandle() {
        // Returns the injected marker; both WorkingSet builders and getCommitLogMenus read the
        // same object.
        MercurialMarker repository = this.repositoryHandle;
        if (repository == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return repository;
    }

    public Listener2 getRepositoryLocator() {
        return this.repositoryLocator;
    }

    public ImportHandler getRepositoryFactory() {
        return this.repositoryFactory;
    }

    public AppServices getRepositoryContext() {
        return this.repositoryContext;
    }

    /**
     * Asks the ChangeProvider for a MercurialCommand for the given dialog parent;
     * createEnvironment calls this first.
     */
    public MercurialCommand createRevisionState(@Nullable DialogParent dialogParent) {
        return this.revisionResolver.resolve(dialogParent);
    }

    public ContextHolder getCommandQueue() {
        return this.commandQueue;
    }

    @Override
    @NotNull
    public HgRepositoryRegistry getRepositoryModel() {
        HgRepositoryCache hgRepositoryCache = this.getSettingsHolder();
        if (hgRepositoryCache == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return hgRepositoryCache;
    }

    @Override
    @NotNull
    public PaneHost getPaneHost() {
        DiffPanelProvider diffPanelProvider = this.getStatusProvider();
        if (diffPanelProvider == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return diffPanelProvider;
    }

    @Override
    @NotNull
    public CompareLauncher2 getCompareLauncher() {
        WorkingSet workingSet = this.getRepositoryFacade();
        if (workingSet == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return workingSet;
    }

    @Override
    @NotNull
    public ActivityState getActivityState() {
        // Activity state comes from the repository context's inner context.
        ActivityState activityState = this.repositoryContext.getContext().getActivityState();
        if (activityState == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return activityState;
    }

    @Override
    @NotNull
    public NotificationManager getNotificationManager() {
        // The notification manager comes from the session holder.
        NotificationManager notificationManager = this.sessionHolder.getNotificationManager();
        if (notificationManager == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return notificationManager;
    }

    @Override
    @NotNull
    public BranchTreeModel getTreeNode(EdtHolder progressTracker) {
        RepositoryLookup lookup = new RepositoryLookup(this, progressTracker.asShellSource());
        BranchTreeModel hierarchicalModel = new BranchTreeModel(lookup, this.dateFormatSource, this.sessionHolder.getTaskContext(), progressTracker, this.repositoryContext.getRepositoryTree().getStore(), this.getEventBus());
        if (hierarchicalModel == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return hierarchicalModel;
    }
}
