/*
 * Adapts Environment to the Services interface used by the blame panel and page, and owns the
 * objects built for one licensed frame: a listener list, an action registry over the diff viewers,
 * a setup runner over the license file, an open-repository command and an update controller. The
 * getters that read a field or Environment re-check the result for null and throw
 * IllegalStateException. The second group of overrides only delegates to the first, so several
 * interface names lead to the same object.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ServiceHub
  implements Services
{
  private final Environment environment;
  /**
   * Returned by both getNotifications and getInlineHelp.
   */
  private final ListenerList notifications;
  private final FileBackedCache actionRegistry;
  /**
   * Built over the license file; getSetup exposes it and LicenseDialog asks it whether
   * registration is still needed.
   */
  private final SetupRunner storage;
  /**
   * Created with false as first argument and the setup runner; DeepGitPage uses it for its ABOUT
   * action.
   */
  private final OpenRepositoryCommand cache;
  private final InstallLayout locations;
  /**
   * LicenseDialog.onOpen schedules the HttpAuth task through this controller.
   */
  private final UpdateController scheduler;

  public ServiceHub(Environment environment, LicenseFile2 licenseFile)
  {
    this.environment = environment;
    // Wraps the environment's diff viewers; returned by getActionRegistry and getFileCache.
    this.actionRegistry = new ActionRegistryImpl(environment.getDiffViewers());
    this.notifications = new ListenerList();
    this.locations = environment.getInstallLayout();
    HttpProxySettings proxy = environment.getConnectionSettings();
    this.storage = new SetupRunner(licenseFile, proxy, environment.getCredentialStore(), environment.getRestarter(), environment.getTaskContext(), environment.getFrameManager());
    // storage must be assigned before this line, because the command receives it.
    this.cache = new OpenRepositoryCommand(false, this.locations, this.storage, environment.getTaskContext());
    TrialState trialState = environment.getLicenseManager();
    UpdateInfo2 updateInfo = UpdateCheck.createCheck(trialState, environment.getReportSource(), environment.getUpdateSettings(), proxy, "sg");
    this.scheduler = UpdateCheck.createUpdater(new RepositoryListener(this), environment.getTaskContext(), environment.getRestarter(), updateInfo, environment.getCredentialStore(), trialState);
  }

  @Override
  @NotNull
  public TaskContext getSubscription()
  {
    // getSubscription and getTaskContext both yield the environment's task context, read on each
    // call rather than kept in a field.
    TaskContext context = this.environment.getTaskContext();
    if (context == null) { throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0])); } return context;
  }

  @Override
  @NotNull
  public FileBackedCache getActionRegistry()
  {
    FileBackedCache registry = this.actionRegistry;
    if (registry == null) { throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0])); } return registry;
  }

  @Override
  @NotNull
  public DateFormatSource getAccountStore()
  {
    // Environment does not declare getDateFormatSource non-null, so a null there surfaces here as
    // IllegalStateException.
    DateFormatSource source = this.environment.getDateFormatSource();
    if (source == null) { throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0])); } return source;
  }

  @Override
  @NotNull
  public RangeLookup getWindows()
  {
    // Exposed as both getWindows and getTheme; getTheme returns it as a SettingsLookup, so
    // RangeLookup must be one.
    RangeLookup windows = this.environment.getStatusSink();
    if (windows == null) { throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0])); } return windows;
  }

  @Override
  @NotNull
  public BlamePreferences getHistory()
  {
    BlamePreferences preferences = this.environment.getBlamePreferences();
    if (preferences == null) { throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0])); } return preferences;
  }

  @Override
  @NotNull
  public LayoutPreferences getCredentials()
  {
    LayoutPreferences layout = this.environment.getDeepGitUiConfiguration();
    if (layout == null) { throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0])); } return layout;
  }

  @Override
  @NotNull
  public Settings getThemes()
  {
    Settings settings = this.environment.getSettings();
    if (settings == null) { throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0])); } return settings;
  }

  @Override
  @NotNull
  public NotificationManager getRecentFiles()
  {
    NotificationManager manager = this.environment.getNotificationManager();
    if (manager == null) { throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0])); } return manager;
  }

  @Override
  @NotNull
  public GravatarCache getIcons()
  {
    GravatarCache cache = this.environment.getAvatarProvider();
    if (cache == null) { throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0])); } return cache;
  }

  @Override
  @NotNull
  public ListenerList getNotifications()
  {
    ListenerList listeners = this.notifications;
    if (listeners == null) { throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0])); } return listeners;
  }

  @Override
  @NotNull
  public EditorSettings getRepositoryTracker()
  {
    // Walks merge settings to compare settings to text settings; only the final value is
    // null-checked, so a null on the way throws NullPointerException instead.
    EditorSettings tracker = this.environment.getMergeSettings().getCompareSettings().getTextSettings();
    if (tracker == null) { throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0])); } return tracker;
  }

  @Override
  @NotNull
  public SettingsHolder getIconsSettings()
  {
    // The same holder serves getIconsSettings, getColorSettingsHolder and getFontSettings;
    // DeepGitPage reads font settings from it.
    SettingsHolder holder = this.environment.getSettingsHolder();
    if (holder == null) { throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0])); } return holder;
  }

  @Override
  @NotNull
  public PaneHost getProjects()
  {
    PaneHost host = this.environment.getPaneHost();
    if (host == null) { throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0])); } return host;
  }

  @Override
  @NotNull
  public SetupRunner getSetup()
  {
    SetupRunner setup = this.storage;
    if (setup == null) { throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0])); } return setup;
  }

  @NotNull
  public OpenRepositoryCommand getCache() {
    OpenRepositoryCommand cache = this.cache;
    if (cache == null) { throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0])); } return cache;
  }

  @NotNull
  public UpdateController getScheduler() {
    UpdateController scheduler = this.scheduler;
    if (scheduler == null) { throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0])); } return scheduler;
  }

  @NotNull
  public CredentialStore getCommandRunner() {
    // Returns the environment's credential store; LicenseDialog passes it to HttpAuth.
    CredentialStore runner = this.environment.getCredentialStore();
    if (runner == null) { throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0])); } return runner;
  }

  /**
   * The overrides from here on only forward to the getters above, pairing each interface name with
   * its source.
   */
  @Override
  @NotNull
  public TaskContext getTaskContext()
  {
    return getSubscription();
  }

  @Override
  @NotNull
  public FileBackedCache getFileCache()
  {
    return getActionRegistry();
  }

  @Override
  @NotNull
  public DateFormatSource getDateFormatSource()
  {
    return getAccountStore();
  }

  @Override
  @NotNull
  public SettingsLookup getTheme()
  {
    return getWindows();
  }

  @Override
  @NotNull
  public BlamePreferences getPreferences()
  {
    return getHistory();
  }

  @Override
  @NotNull
  public LayoutPreferences getLayoutSettings()
  {
    return getCredentials();
  }

  @Override
  @NotNull
  public Settings getSettings()
  {
    return getThemes();
  }

  @Override
  @NotNull
  public NotificationManager getNotificationModel()
  {
    return getRecentFiles();
  }

  @Override
  @NotNull
  public GravatarCache getAvatarCache()
  {
    return getIcons();
  }

  @Override
  @NotNull
  public ListenerList getInlineHelp()
  {
    return getNotifications();
  }

  @Override
  @NotNull
  public EditorSettings getEditorSettingsData()
  {
    return getRepositoryTracker();
  }

  @Override
  @NotNull
  public SettingsHolder getColorSettingsHolder()
  {
    return getIconsSettings();
  }

  @Override
  @NotNull
  public PaneHost getColorSchemeFactory()
  {
    return getProjects();
  }

  @Override
  @NotNull
  public SettingsHolder getFontSettings()
  {
    return getIconsSettings();
  }
}
