package com.miratra.norterex;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.RangeLookup;
import norterex.ActionHandler;
import norterex.AnnotateSource;
import norterex.IdleTaskScheduler;
import norterex.BinaryFileDetector;
import norterex.BugtrackerContext;
import norterex.BugtrackerSettings;
import norterex.Cancellable;
import norterex.FileItemChangeListener;
import norterex.ChangeListener6;
import norterex.Changeset;
import norterex.ClientConfig;
import norterex.ClientEnvironment;
import norterex.EnvironmentServices;
import norterex.ClientEnvironmentFactory;
import norterex.CommitLogMenus;
import norterex.CommitRow2;
import norterex.CompareEditorSettings;
import norterex.ContextVisitor;
import norterex.ControlShellTask;
import norterex.CredentialStore;
import norterex.CredentialsXmlStore;
import norterex.DateFormatSource;
import norterex.DateFormats2;
import norterex.DialogParent;
import norterex.DiffPanelProvider;
import norterex.EditorDependencies;
import norterex.Enableable;
import norterex.EntryRegistry;
import norterex.Environment;
import norterex.EventBus;
import norterex.FileActions;
import norterex.FileMonitor;
import norterex.FileOpenListener;
import norterex.FrameContext;
import norterex.GitExecutable;
import norterex.GravatarCache;
import norterex.HostingProviders;
import norterex.HttpAuth;
import norterex.HttpProxySettings;
import norterex.ItemFactory;
import norterex.KeyStrokeMapping;
import norterex.Listener2;
import norterex.NotificationManager;
import norterex.PasswordStoreUi;
import norterex.ProxyCredentials;
import norterex.RefSettings;
import norterex.Refreshable6;
import norterex.Repository;
import norterex.RepoListener;
import norterex.ClientContext;
import norterex.RepositoryRoot;
import norterex.DetailsCache;
import norterex.RepositoryContext3;
import norterex.RepositoryCache2;
import norterex.RepositoryIndexes;
import norterex.FactoryRepositoryManager;
import norterex.RepositoryManager;
import norterex.RepositoryOptions;
import norterex.RepositoryServices2;
import norterex.RepositorySettings3;
import norterex.RootSettingsProvider;
import norterex.ResultFactory;
import norterex.ResultListener;
import norterex.ReviewContext;
import norterex.ReviewLicense;
import norterex.ScanOptions;
import norterex.ServiceProvider2;
import norterex.SelectionCallback;
import norterex.ServiceContext;
import norterex.Settings;
import norterex.StashSettingsProvider;
import norterex.SuppressionStore;
import norterex.SvnAuthenticationProvider;
import norterex.TaskContext;
import norterex.BlamePreferences;
import norterex.FrameManager;
import norterex.HistoryModel2;
import norterex.InstallLayout;
import norterex.LayoutPreferences;
import norterex.Lifecycle;
import norterex.MergeSettings;
import norterex.ReportSource;
import norterex.Restarter;
import norterex.SettingsHolder;
import norterex.UpdateSettings;
import norterex.TempFiles;
import norterex.Toggle;
import norterex.ToolBarStructure;
import norterex.ToolRegistry;
import norterex.TrialState;
import norterex.UiContext;
import norterex.UiThread;
import norterex.ViewTarget;

/**
 * Application-wide context of the Git windows: holds the services UpdateManager builds at start
 * and hands them to the log, repository and action views. It builds the client configuration and
 * environments for Git commands itself; everything else is a getter on a service it was given or
 * on the shared components.
 */
public class Workspace implements EnvironmentServices, BugtrackerContext, ReviewContext, ServiceContext, RootSettingsProvider, Environment, AnnotateSource {
  /** The shared application components (settings, menus, stores); read live by ViewContextAdapter. */
  final AppSettings2 session;
  private final ContextVisitor commitVisitor;
  private final ChangeListener6 logContext;
  private final SelectionCallback selectionCallback;
  private final FactoryRepositoryManager repositoryManager;
  /** Menu factories of the Git windows; ViewContextAdapter reads the file menus from it. */
  final ServiceProvider fileMenus;
  private final GravatarCache gravatarCache;
  private final BinaryFileDetector binaryFileDetector;
  private final Listener2 repositoryLocator;
  private final ResultListener cloneHandler;
  private final ResultFactory gitExecutableFactory;
  /** Text component settings; also the pane host that answers editor groups and search state. */
  final DiffPanelProvider viewState;
  private final DateFormatSource dateFormatSource;
  private final FileMonitor fileMonitor;
  /** The session services of UpdateManager (task context, frames, notifications, licence state). */
  final UpdateManager sessionContext;
  private final EntryRegistry credentialStore;
  private final RepoListener taskRunners;
  private final FileItemChangeListener operationListener;
  private final Toggle reviewToggle;
  private final ReviewLicense license;
  /** File states (encoding, line endings) of changesets, resolved through openCache. */
  private final ItemFactory fileStates = this::openCache;
  private final RepositoryIndexes repositoryIndexes;
  private final EditorDependencies editorDependencies;

  /**
   * The arguments are in the order UpdateManager passes them, starting with the application
   * context as its components; the main controller fills three roles and the operation tracker
   * two. The environment map is the caller's own map, not a copy.
   */
  public Workspace(@NotNull AppSettings2 session,
                   @NotNull ContextVisitor commitVisitor,
                   @NotNull ChangeListener6 logContext,
                   @NotNull SelectionCallback selectionCallback,
                   @NotNull FactoryRepositoryManager repositoryManager,
                   @NotNull ServiceProvider fileMenus,
                   @NotNull GravatarCache gravatarCache,
                   @NotNull BinaryFileDetector binaryFileDetector,
                   @NotNull Listener2 repositoryLocator,
                   @NotNull ResultListener cloneHandler,
                   @NotNull ResultFactory gitExecutableFactory,
                   @NotNull DiffPanelProvider viewState,
                   @NotNull DateFormatSource dateFormatSource,
                   @NotNull FileMonitor fileMonitor,
                   @NotNull UpdateManager sessionContext,
                   @NotNull EntryRegistry credentialStore,
                   @NotNull RepoListener taskRunners,
                   @NotNull FileItemChangeListener operationListener,
                   @NotNull Toggle reviewToggle,
                   @NotNull ReviewLicense license,
                   @NotNull Map environment) {
    this.session = session;
    this.commitVisitor = commitVisitor;
    this.logContext = logContext;
    this.selectionCallback = selectionCallback;
    this.repositoryManager = repositoryManager;
    this.fileMenus = fileMenus;
    this.gravatarCache = gravatarCache;
    this.binaryFileDetector = binaryFileDetector;
    this.repositoryLocator = repositoryLocator;
    this.cloneHandler = cloneHandler;
    this.gitExecutableFactory = gitExecutableFactory;
    this.viewState = viewState;
    this.dateFormatSource = dateFormatSource;
    this.fileMonitor = fileMonitor;
    this.sessionContext = sessionContext;
    this.credentialStore = credentialStore;
    this.taskRunners = taskRunners;
    this.operationListener = operationListener;
    this.reviewToggle = reviewToggle;
    this.license = license;
    // Built last, once every field is set: the indexes read the components and frames back, and
    // resolve file states through openCache.
    final norterex.AppContext3 preferences = session.getApplicationSettings();
    this.repositoryIndexes = new RepositoryIndexes(preferences,
                                                   fileMenus,
                                                   session.getKeyStrokeMappings(),
                                                   getEventBus(),
                                                   sessionContext.getFrameContext().getFrameManager(),
                                                   fileStates,
                                                   binaryFileDetector,
                                                   viewState,
                                                   session.getUiContext(),
                                                   session.getToolRegistry(),
                                                   preferences.getGitSettings(),
                                                   session.getSuppressionStore(),
                                                   environment);
    this.editorDependencies = new ViewContextAdapter(this);
  }

  /**
   * A new configuration on every call, so that changed Git, SSH and proxy settings apply at once.
   * For a background job (as the background fetch and refresh, and local-only commands) Git runs
   * without prompts and the SVN authentication gets no dialog parent.
   */
  @Override
  @NotNull
  public ClientConfig createGlobals(boolean background, @NotNull DialogParent parent) {
    final norterex.AppContext3 preferences = session.getApplicationSettings();
    final GitExecutable gitExecutable = findGitExecutable(background, parent);
    final SvnAuthenticationProvider svnOptions = new SvnAuthenticationProvider(credentialStore,
                                                                               PasswordStoreUi.forParent(background ? null : parent),
                                                                               preferences.getSshSettings(),
                                                                               preferences.getProxySettings(),
                                                                               background ? null : parent);
    return new ClientConfig(gitExecutable, TempFiles.getTempDir(), repositoryManager, svnOptions);
  }

  /**
   * Nested environments, as for submodules, are made by a factory with the same flag and dialog
   * parent, so they use the same configuration rules.
   */
  @Override
  @NotNull
  public ClientEnvironment createEnvironment(@NotNull RepositoryRoot repository, int level, boolean autoSave, @NotNull DialogParent listener) {
    final ClientConfig config = createGlobals(autoSave, listener);
    return new ClientEnvironment(repository, config, new ClientEnvironmentFactory(this, autoSave, listener), ScanOptions.DEFAULT, level);
  }

  /**
   * Context of the ref tree of a log window: its refs load in environments made for the window's
   * dialogs, results and failures go back through the window's shell task, and load problems are
   * reported as notifications.
   */
  @NotNull
  public CommitRow2 createRefContext(@NotNull ControlShellTask shellTask) {
    return new CommitRow2(new ClientEnvironmentFactory(this, false, shellTask.asShellSource()),
                          dateFormatSource,
                          getTaskContext(),
                          shellTask,
                          getUiServices().getStore(),
                          getEventBus(),
                          getNotificationManager());
  }

  /** This workspace, as the factory of Git client configurations and environments. */
  @Override
  @NotNull
  public EnvironmentServices getEnvironmentServices() {
    return this;
  }

  /**
   * In the background no dialog is shown for the Git executable; the parent is still used for
   * SSH prompts.
   */
  @NotNull
  public GitExecutable findGitExecutable(boolean background, @NotNull DialogParent parent) {
    return gitExecutableFactory.create(background, parent);
  }

  /**
   * Encoding and line endings of a file state; the Git executable only reads the configuration,
   * so it is made for the background with the root dialog parent.
   */
  @NotNull
  public RepositoryCache2 openCache(@NotNull Changeset changeset, boolean readGitAttributes) {
    final GitExecutable gitExecutable = findGitExecutable(true, UiThread.getDisplay().getRootParent());
    return RepositoryCache2.forRevision(changeset, readGitAttributes, gitExecutable);
  }

  @NotNull
  public AppComponents getComponents() {
    return session;
  }

  @Override
  @NotNull
  public TaskContext getTaskContext() {
    return sessionContext.getTaskContext();
  }

  @NotNull
  public RepositoryServices2 getCoreContext() {
    return sessionContext;
  }

  @NotNull
  public FrameContext getFrameContext() {
    return sessionContext.getFrameContext();
  }

  @NotNull
  public NotificationManager getNotificationManager() {
    return sessionContext.getNotificationManager();
  }

  @NotNull
  public TrialState getLicenseManager() {
    return sessionContext.createListener();
  }

  /** Restarts the application, as after an update is installed. */
  @Override
  @NotNull
  public Restarter getRestarter() {
    return sessionContext.getRestarter();
  }

  /** The manager of the open windows; the main window's frame context holds it. */
  @Override
  @NotNull
  public FrameManager getFrameManager() {
    return getFrameContext().getFrameManager();
  }

  /** Where the application, its settings and its data are installed. */
  @Override
  @NotNull
  public InstallLayout getInstallLayout() {
    return sessionContext.getInstallLayout();
  }

  /** What the update check and bug reports tell about this installation. */
  @Override
  @NotNull
  public ReportSource getReportSource() {
    return sessionContext.getReportSource();
  }

  /** The window-state and column-settings lookup that dialogs and views size themselves from. */
  @Override
  @NotNull
  public RangeLookup getStatusSink() {
    return sessionContext.getWindowStateProvider();
  }

  /** Runs the background scans of the repository windows. */
  @NotNull
  public IdleTaskScheduler getSettingsManager() {
    return sessionContext.getBackgroundTaskScheduler();
  }

  @NotNull
  public ReviewLicense getLicenseInfo() {
    return license;
  }

  /** Opens the settings pages, as when the Git executable is missing. */
  @NotNull
  public ActionHandler getRepositoryIndex() {
    return sessionContext.getActionHandler();
  }

  @NotNull
  public Toggle getReviewStore() {
    return reviewToggle;
  }

  /** The date formats the review and pull request views show their dates in. */
  @Override
  @NotNull
  public DateFormats2 getExecutor() {
    return getPreferences().getDateFormatSettings();
  }

  /**
   * The stored settings of the hosting provider of the given name; with a class given, only those
   * of that class.
   */
  @Override
  @NotNull
  public Set findAll(@NotNull String name, @Nullable Class settingsClass) {
    return getHostingService().findSettings(name, settingsClass);
  }

  /** The stored settings and layouts of the views. */
  @Override
  @NotNull
  public ServiceProvider2 getStorage() {
    return getUiServices();
  }

  /** Whether reviews are switched on, for the review actions. */
  @Override
  @NotNull
  public Toggle getSettingsStore() {
    return reviewToggle;
  }

  /** The date format the review views use. */
  @Override
  @NotNull
  public DateFormatSource getServiceProvider() {
    return dateFormatSource;
  }

  @NotNull
  public DateFormatSource getDateFormatSource() {
    return dateFormatSource;
  }

  @NotNull
  public ServiceProvider getMenus() {
    return fileMenus;
  }

  @NotNull
  public CommitLogMenus getCommitLogMenus() {
    return fileMenus.getDataSource();
  }

  @NotNull
  public KeyStrokeMapping getKeyStrokeMapper() {
    return editorDependencies.getSettings();
  }

  @NotNull
  public EditorDependencies getUiContext() {
    return editorDependencies;
  }

  @NotNull
  public RepositoryIndexes getRepositoryIndexes() {
    return repositoryIndexes;
  }

  @NotNull
  public ChangeListener6 getLogContext() {
    return logContext;
  }

  /**
   * Repository refreshes asked for by a window that is not a repository view, as the log of a file:
   * they go to the log views, and no view of the asking window is invalidated.
   */
  @NotNull
  public RepositoryContext3 getDiffViewers() {
    return new RepositoryContext3(null, sessionContext, ViewTarget.log);
  }

  /** Opens a repository, or the repository list, in the main or the log window. */
  @NotNull
  public FileOpenListener getNavigator() {
    return sessionContext.getMainController();
  }

  /** The handler that adds an existing repository. */
  @NotNull
  public Listener2 getTaskSource() {
    return repositoryLocator;
  }

  /** Shows the blame of a file, in a new window or one already open. */
  @NotNull
  public SelectionCallback getBlameSettings() {
    return selectionCallback;
  }

  /** Opens the log of a file. */
  @NotNull
  public ContextVisitor getLogSettings() {
    return commitVisitor;
  }

  @NotNull
  public ItemFactory getChangesSettings() {
    return fileStates;
  }

  /** Settings for one compare editor; each call makes new ones. */
  @NotNull
  public CompareEditorSettings createCompareEditorSettings() {
    return new CompareEditorSettings();
  }

  @NotNull
  public BinaryFileDetector getFileActions() {
    return binaryFileDetector;
  }

  @NotNull
  public DiffPanelProvider getPaneHost() {
    return viewState;
  }

  @NotNull
  public ResultListener getCloneHandler() {
    return cloneHandler;
  }

  @NotNull
  public FactoryRepositoryManager getPool() {
    return repositoryManager;
  }

  @Override
  @NotNull
  public FileMonitor getFileMonitor() {
    return fileMonitor;
  }

  @NotNull
  public GravatarCache getAvatarProvider() {
    return gravatarCache;
  }

  /**
   * Views report their task runners here while they are open, so background scans wait for them.
   */
  @NotNull
  public RepoListener getTaskRunners() {
    return taskRunners;
  }

  @NotNull
  public FileItemChangeListener getGlobalListener() {
    return operationListener;
  }

  @Override
  @NotNull
  public EventBus getEventBus() {
    return session.getEventBus();
  }

  @NotNull
  public SuppressionStore getSuppressionStore() {
    return session.getSuppressionStore();
  }

  @Override
  @NotNull
  public HostingProviders getHostingService() {
    return session.getHostingProviders();
  }

  /** The toolbar of the Git log window, as the user arranged it. */
  @NotNull
  public ToolBarStructure getToolBarStructure() {
    return session.getUiConfig().getGitLogToolBar();
  }

  @NotNull
  public ToolRegistry getToolsManager() {
    return session.getToolRegistry();
  }

  @NotNull
  public UiContext getUiServices() {
    return session.getUiContext();
  }

  /** The stored view settings, where dialogs keep the options the user chose last. */
  @Override
  @NotNull
  public Settings getSettings() {
    return getUiServices().getStore();
  }

  @NotNull
  public CredentialsXmlStore getCredentials() {
    return session.getCredentials();
  }

  @NotNull
  public RepositoryOptions getRepositoryOptions() {
    return session.getApplicationSettings().getRepositoryOptions();
  }

  /** The view settings of the file tables (search pattern type, background colour). */
  @NotNull
  public Refreshable6 getFileViewSettings() {
    return session.getApplicationSettings().getRefreshable();
  }

  /** The switch of the commit and change views, as the preferences hold it. */
  @NotNull
  public Enableable getCommitSettings() {
    return session.getApplicationSettings().getEnableable();
  }

  @Override
  @NotNull
  public UpdateSettings getUpdateSettings() {
    return session.getApplicationSettings().getUpdateSettings();
  }

  @Override
  @NotNull
  public Lifecycle getLifecycle() {
    return session.getApplicationSettings().getLifecycle();
  }

  @Override
  @NotNull
  public SettingsHolder getSettingsHolder() {
    return session.getApplicationSettings().getSettingsHolder();
  }

  @Override
  @NotNull
  public MergeSettings getMergeSettings() {
    return session.getApplicationSettings().getMergeSettings();
  }

  @Override
  @NotNull
  public BlamePreferences getBlamePreferences() {
    return session.getApplicationSettings().getBlamePreferences();
  }

  /** The window layout of the standalone blame window. */
  @Override
  @NotNull
  public LayoutPreferences getDeepGitUiConfiguration() {
    return getUiServices().getDeepGitUiConfiguration();
  }

  /** The column layout of the annotate windows of Git repositories. */
  @Override
  @NotNull
  public HistoryModel2 getHistoryModel() {
    return getUiServices().getGitAnnotateLayoutSetting();
  }

  /** The proxy settings of the issue tracker and hosting provider connections. */
  @Override
  @NotNull
  public HttpProxySettings getConnectionSettings() {
    return session.getApplicationSettings().getProxySettings();
  }

  /** The stored proxy password, for connections through the proxy. */
  @Override
  @NotNull
  public CredentialStore getCredentialStore() {
    return getPreferences().getCredentialStore();
  }

  /** Where the issue tracker remembers the server certificates the user accepted. */
  @Override
  @NotNull
  public BugtrackerSettings getFingerprintStore() {
    return session.getBugtrackerSettings();
  }

  /**
   * Credentials for one issue tracker connection, read from the stored passwords; the parent is
   * where a password prompt opens.
   */
  @Override
  @NotNull
  public ProxyCredentials createConnection(@NotNull DialogParent parent) {
    return new HttpAuth(getPreferences().getCredentialStore(), parent);
  }

  @Override
  @NotNull
  public Preferences getPreferences() {
    return session.getSettings();
  }

  /**
   * The stored settings of a repository (log, merge, pull and push sections, database cleanup),
   * kept by its root directory; a root seen for the first time gets new settings.
   */
  @NotNull
  public RepositorySettings3 getRepositoryHandle(@NotNull RepositoryRoot repository) {
    return session.getRootSettingsSet().getRootSettings(repository.getDirectory());
  }

  /** The root directories that have stored settings. */
  @Override
  @NotNull
  public Set getRoots() {
    return session.getRootSettingsSet().getRoots();
  }

  /** The stored settings of the repository at a root directory, as getRepositoryHandle gives them. */
  @Override
  @NotNull
  public RepositorySettings3 getSettings(@NotNull RepositoryRoot repository) {
    return session.getRootSettingsSet().getRootSettings(repository.getDirectory());
  }

  /** The stored settings of the repository at a log root, as getRepositoryHandle gives them. */
  @NotNull
  public RepositorySettings3 getSnapshot(@NotNull RepositoryRoot root) {
    return session.getRootSettingsSet().getRootSettings(root.getDirectory());
  }

  /** The repositories the user has added. */
  @NotNull
  public ClientContext getRepositories() {
    return session.getRepositories();
  }

  /** The repository cache of the application. */
  @NotNull
  public FileActions getRepositoryList() {
    return session.getSettingsServices();
  }

  /** The repository cache of the application, with the roots it knows. */
  @NotNull
  public DetailsCache getRepositoryCache() {
    return session.getRepositoryCache();
  }

  @Override
  @NotNull
  public RefSettings getRefSettings() {
    return session.getApplicationSettings().getRefSettings();
  }

  /** The licence check the hosting provider clients were set up with (see AppSettings2). */
  @Override
  @NotNull
  public Cancellable getCancellable() {
    return session.getUpdateServices();
  }

  /** The stash options of the repository options, read on each call. */
  @Override
  @NotNull
  public StashSettingsProvider getStashSettingsProvider() {
    return () -> getRepositoryOptions().getStashOptions();
  }
}
