/*
 * Loads each per-user settings store of the application from XML files in the settings directory,
 * wires them together and hands them to the rest of the program through the AppComponents and
 * AppServices getters, several of which return one store under another interface type. The
 * constructor's order matters because later loaders receive earlier results: the password
 * dictionary is passed to the preferences, bugtracker, hosting-provider and credential loaders,
 * and the project tree is passed to the repository loader. Each loader gets the caller's
 * brokenKeys set, and the password loader adds its file there when reading fails. The synchronized
 * save methods write the stores back all together, one at a time, or from copies on a background
 * task.
 */
package com.miratra.norterex;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.ProjectProvider;
import norterex.AppServices;
import norterex.RootSettingsMap;
import norterex.RootSettingsSet;
import norterex.HgSettingsProvider;
import norterex.ToolBarProvider;
import norterex.SaveableState;
import norterex.Platform2;
import norterex.SystemProps;
import norterex.MathUtil;
import norterex.Logger2;
import norterex.LoggerFactory;
import norterex.BugtrackerSettings;
import norterex.CredentialStore;
import norterex.EncryptedDictionary;
import norterex.SuppressionStore;
import norterex.TextKeyHandler;
import norterex.HttpProxySettings;
import norterex.PathUtils2;
import norterex.PathConverter;
import norterex.DefaultPathConverter;
import norterex.TaskContext;
import norterex.InstallLayout;
import norterex.LicenseManager;
import norterex.Cancellable;
import norterex.ItemStore;
import norterex.NotificationSettings;
import norterex.Revision;
import norterex.CredentialsXmlStore;
import norterex.HostingProviders;
import norterex.BitbucketHosting;
import norterex.AssemblaProvider;
import norterex.BeanstalkProvider;
import norterex.CodebaseRepositoryProvider;
import norterex.CodebaseSettings;
import norterex.GitHubHost;
import norterex.GitLabProvider;
import norterex.UnfuddleClient;
import norterex.StashService;
import norterex.ConfirmationSettings;
import norterex.PathEnvironment;
import norterex.UiSettings;
import norterex.AppContext3;
import norterex.ViewHolder;
import norterex.UiContext;
import norterex.BitbucketSettings;
import norterex.Configuration;
import norterex.GitHubSettings;
import norterex.GitLabSettings;
import norterex.RemoteLocation;
import norterex.FileActions;
import norterex.EventBus;
import norterex.EventDispatcher;
import norterex.RepositoryLoader;
import norterex.ClientContext;
import norterex.Repository;
import norterex.ToolRegistry;
import norterex.DetailsCache;

public final class AppSettings2
    implements AppComponents, AppServices {

  private static final Logger2 LOG = LoggerFactory.getLogger("norterex.settings");
  /**
   * Read once when the class is loaded; on Windows it enables the ${drive.root} path variable
   * built in createPathVariables.
   */
  private static final boolean windowsDriveSupported = new StoreProjectPathRelativeProperty().getValue();
  /**
   * Read once when the class is loaded; when false, cleanRepositories leaves the loaded repository
   * list untouched.
   */
  private static final boolean repairEnabled = new RemoveMissingRepositoriesProperty().getValue();

  /**
   * Event bus returned by getEventBus; its "settings" listener is added only as the constructor's
   * last step.
   */
  private final EventBus registry = new EventDispatcher();

  private final InstallLayout environment;
  final Preferences settings;
  final AppRegistry accelerators;
  private final ProjectStore projects;
  final AppSettings uiConfig;
  private final UiSettings uiSettings;
  private final ConfirmationSettings confirmations;
  private final BugtrackerSettings bugtrackerSettings;
  private final ClientContext repositories;
  private final DetailsCache repositoryCache;
  private final EncryptedDictionary passwords;
  private final CredentialsXmlStore credentials;
  final HostingProviders hostingProviders;
  private final NotificationSettings notifications;
  private final ToolRegistry tools;
  /**
   * Server fingerprints the hosting clients have accepted, by key, for this session.
   */
  final Map<String, String> fingerprints = new ConcurrentHashMap<>();

  /**
   * Availability check built from this object and the license; it is handed to the hosting clients
   * that accept it, to HostingProviders.initialize, and is returned by getUpdateServices.
   */
  private final Cancellable hostingContext;

  public AppSettings2(Set<File> brokenKeys, InstallLayout environment, LicenseManager license, PathConverter pathConverter) {
    // Must be assigned before the first resolveFile call, since every settings file below is
    // resolved under environment.getSettingsDir().
    this.environment = environment;

    // Opened first because the preferences, bugtracker settings, hosting providers, GitHub
    // settings and credentials loaded below all receive this dictionary.
    passwords = openPasswordStore(resolveFile("passwords"), brokenKeys);

    File settingsFile = resolveFile("settings.xml");
    settings = Preferences.open(settingsFile, pathConverter, environment, passwords, brokenKeys);

    accelerators = AppRegistry.load(resolveFile("accelerators.xml"), brokenKeys);
    // Hands the comparator of the accelerators just loaded to TextKeyHandler before the remaining
    // stores are read.
    TextKeyHandler.setSettings(accelerators.getComparator());

    File projectsFile = resolveFile("projects.xml");
    // The path converter maps "~" to the user home and, on Windows when enabled, the data
    // directory's drive root, so paths in the projects file go through these variables.
    ProjectStore nodes = ProjectStore.open(projectsFile, createPathVariables(environment), brokenKeys);
    this.projects = nodes;

    File repositoriesFile = resolveFile("repositories.xml");
    repositories = ClientContext.open(repositoriesFile, brokenKeys);
    RepositoryLoader loader = new RepositoryLoader(repositories);
    // Repositories are loaded against the project tree read just above; cleanRepositories then
    // drops entries whose directory no longer exists, if repair is enabled.
    loader.load(nodes);
    cleanRepositories(repositories);

    File repositoryCacheFile = resolveFile("repository-cache.xml");
    repositoryCache = DetailsCache.load(repositoryCacheFile, brokenKeys);

    File configFile = resolveFile("ui-config.xml");
    uiConfig = AppSettings.load(configFile, brokenKeys);

    File uiSettingsFile = resolveFile("ui-settings.xml");
    uiSettings = UiSettings.open(uiSettingsFile, brokenKeys);

    File confirmationsFile = resolveFile("confirmations.xml");
    confirmations = ConfirmationSettings.load(confirmationsFile, brokenKeys);

    File bugtrackerSettingsFile = resolveFile("bugtracker-settings.xml");
    bugtrackerSettings = BugtrackerSettings.loadOrCreate(bugtrackerSettingsFile, passwords, brokenKeys);

    HttpProxySettings proxySettings = settings.getProxySettings();
    CredentialStore proxyPassword = settings.getCredentialStore();

    // The GitHub, Stash, Bitbucket and GitLab clients below share this context and the
    // authorization adapter; the other four take only the proxy settings and proxy credential
    // store.
    hostingContext = new AvailabilityCheck(this, license);
    PropertyStoreAdapter authorization = new PropertyStoreAdapter(this);

    // The instance id and the client list are set on HostingProviders before its settings file is
    // loaded two steps later.
    HostingProviders.loadOrCreateInstanceId(resolveFile("hostingProvidersUuid"));
    HostingProviders.initialize(
        hostingContext,
        GitHubHost.create(proxySettings, proxyPassword, hostingContext, authorization),
        StashService.create(proxySettings, proxyPassword, hostingContext, authorization),
        BitbucketHosting.create(proxySettings, proxyPassword, hostingContext, authorization),
        AssemblaProvider.create(proxySettings, proxyPassword),
        BeanstalkProvider.create(proxySettings, proxyPassword),
        CodebaseRepositoryProvider.create(proxySettings, proxyPassword),
        GitLabProvider.create(proxySettings, proxyPassword, hostingContext, authorization),
        UnfuddleClient.create(proxySettings, proxyPassword));

    File hostingProvidersFile = resolveFile("hostingProviders.xml");
    hostingProviders = HostingProviders.load(
        hostingProvidersFile, passwords, brokenKeys);

    File gitHubSettingsFile = resolveFile("gitHub.xml");
    GitHubSettings gitHubSettings = GitHubSettings.load(gitHubSettingsFile, passwords, brokenKeys);
    // Entries from the separate gitHub.xml and mistyped entries in hostingProviders.xml are merged
    // into hostingProviders here, before anything reads them.
    migrateHostingProviders(gitHubSettings, hostingProviders);

    File credentialsFile = resolveFile("credentials.xml");
    credentials = CredentialsXmlStore.load(credentialsFile, passwords, brokenKeys);

    File toolsFile = resolveFile("tools.xml");
    tools = ToolRegistry.load(toolsFile, brokenKeys);
    // Tools receive path variables built from the preferences and install layout.
    tools.setVariables(new PathEnvironment(settings, environment));

    File notificationsFile = resolveFile("notifications.xml");
    notifications = NotificationSettings.load(notificationsFile, brokenKeys);

    // On Windows a configured Hg executable is forgotten when its path is relative or
    // PathUtils2.relativize against the data directory returns a value, and no file exists there;
    // any other absolute path is kept even if missing.
    if (Platform2.isWindows()) {
      File hgCliPath = settings.getHgSettings().getExe();
      if (hgCliPath != null) {
        if (!hgCliPath.isAbsolute() || PathUtils2.relativize(environment.getDataDir(), hgCliPath) != null) {
          if (!hgCliPath.isFile()) {
            LOG.warn("Configured Hg executable (" + hgCliPath + ") is no file - forgetting about it");
            settings.getHgSettings().setExe(null);
          }
        }
      }
    }

    // Added last, once every field the listener can reach through this object has been assigned.
    registry.addListener("settings", new SettingsChangeListener(this));
  }

  @NotNull
  public Preferences getSettings() {
    return settings;
  }

  @NotNull
  public AppRegistry getAccelerators() {
    return accelerators;
  }

  @Override
  @NotNull
  public EventBus getEventBus() {
    return registry;
  }

  @NotNull
  public ProjectStore getProjects() {
    return projects;
  }

  @Override
  @NotNull
  public RootSettingsSet getRootSettingsSet() {
    // Creates the project store's Git root settings set on first call if the projects file held
    // none.
    return projects.initTree();
  }

  @Override
  @NotNull
  public Revision getPushSettings() {
    return projects.getPushSettings();
  }

  @Override
  @NotNull
  public RootSettingsMap getPreferences() {
    return projects.getHgRootSettingsSet();
  }

  @NotNull
  public AppSettings getUiConfig() {
    return uiConfig;
  }

  @Override
  @NotNull
  public ProjectProvider getProject() {
    // The accelerator registry also serves as the project provider.
    return accelerators;
  }

  @NotNull
  public EncryptedDictionary getPasswords() {
    return passwords;
  }

  @Override
  @NotNull
  public HostingProviders getHostingProviders() {
    return hostingProviders;
  }

  @NotNull
  public ItemStore getNotifications() {
    return notifications;
  }

  @NotNull
  public UiSettings getUiSettings() {
    return uiSettings;
  }

  @NotNull
  public ConfirmationSettings getConfirmations() {
    return confirmations;
  }

  @Override
  @NotNull
  public BugtrackerSettings getBugtrackerSettings() {
    return bugtrackerSettings;
  }

  @Override
  @NotNull
  public ToolRegistry getToolRegistry() {
    return tools;
  }

  @Override
  @NotNull
  public ClientContext getRepositories() {
    return repositories;
  }

  @Override
  @NotNull
  public FileActions getSettingsServices() {
    // The repository cache also serves as the settings services.
    return repositoryCache;
  }

  @Override
  @NotNull
  public Cancellable getUpdateServices() {
    return hostingContext;
  }

  /**
   * Refreshes the tool defaults for the install layout, given the version the preferences record
   * as last used.
   */
  public void applyToolsPath() {
    String lastUsedVersion = settings.getLastUsedVersion();
    tools.updateDefaults(environment, lastUsedVersion);
  }

  @NotNull
  public DetailsCache getRepositoryCache() {
    return repositoryCache;
  }

  @NotNull
  public CredentialsXmlStore getCredentials() {
    return credentials;
  }

  public synchronized void saveAll() {
    // Root settings no longer inside any known repository are pruned first, so the projects file
    // written below omits them.
    projects.removeObsoleteRoots(repositories);
    // The password store is put into pending mode before the other stores are written and
    // committed after them; a commit failure is logged on its own.
    passwords.beginPending();
    try {
      // An IOException from any save here skips every save after it and the password commit, and
      // is only logged.
      accelerators.save();
      settings.save();
      projects.save();
      repositories.save();
      repositoryCache.save();
      credentials.save();
      hostingProviders.save();
      notifications.save();
      uiConfig.save();
      uiSettings.save();
      confirmations.save();
      bugtrackerSettings.save();
      tools.saveTools();
      try {
        passwords.commitPending();
      } catch (final Exception ex) {
        LOG.error("error writing the password store", ex);
      }
    } catch (final IOException ex) {
      LOG.error("error writing settings", ex);
    }
  }

  /**
   * Writes the repository cache alone, for example after the git executable recorded in it has
   * changed.
   */
  public synchronized void saveRepositoryCache() {
    try {
      repositoryCache.save();
    } catch (final IOException ex) {
      LOG.error("error writing settings", ex);
    }
  }

  public synchronized void saveTools() {
    try {
      tools.saveTools();
    } catch (final IOException ex) {
      LOG.error("error writing settings", ex);
    }
  }

  public synchronized void saveSettings() {
    try {
      settings.save();
    } catch (final IOException ex) {
      LOG.error("error writing settings", ex);
    }
  }

  /**
   * The three copies are taken while holding this object's lock, and the task writes the copies
   * rather than the live objects; only confirmations, preferences and tools are written, and an
   * IOException is logged.
   */
  public synchronized void saveAsync(final TaskContext ex) {
    final ConfirmationSettings confirmationsCopy = confirmations.copy();
    final Preferences settingsCopy = settings.copy();
    final ToolRegistry toolsCopy = tools.copy();
    ex.execute(() -> {
      try {
        confirmationsCopy.save();
        settingsCopy.save();
        toolsCopy.saveTools();
      } catch (final IOException ex1) {
        LOG.error("error writing settings", ex1);
      }
    });
  }

  /**
   * Builds the variables used for paths in the projects file; "~" is always mapped to the user
   * home.
   */
  private PathConverter createPathVariables(InstallLayout env) {
    DefaultPathConverter result = new DefaultPathConverter();
    result.setMapping("~", SystemProps.userHome);
    if (Platform2.isWindows() && windowsDriveSupported) {
      String absoluteSettings = env.getDataDir().getAbsolutePath();
      // For a data directory path longer than four characters whose lowercased first character
      // lies in the range 97 to 122 and whose second character equals 58, the variable gets the
      // path without its first two characters.
      if (absoluteSettings.length() > 4 && MathUtil.inRange(97L, (long) Character.toLowerCase(absoluteSettings.charAt(0)), 122L) && absoluteSettings.charAt(1) == 58) {
        result.setMapping("${drive.root}", absoluteSettings.substring(2));
      }
    }

    return result;
  }

  /**
   * On a read failure the file is recorded in brokenKeys and a new dictionary is created for the
   * same path, so the constructor continues with a usable store.
   */
  private EncryptedDictionary openPasswordStore(File passwordFile, Set<File> brokenKeys) {
    EncryptedDictionary dictionary;
    try {
      dictionary = EncryptedDictionary.load(passwordFile);
    } catch (IOException e) {
      brokenKeys.add(passwordFile);
      dictionary = EncryptedDictionary.create(passwordFile);
    }
    return dictionary;
  }

  @NotNull
  private File resolveFile(String path) {
    return new File(environment.getSettingsDir(), path);
  }

  private static void migrateHostingProviders(@Nullable GitHubSettings gitHubSettings, @NotNull HostingProviders hostingProviders) {
    // Holds a "github" entry of a type other than GitHubSettings after removing it from the list;
    // it is used below only when gitHub.xml gave nothing and no proper "github" entry was seen.
    Configuration migrateGitHubConfig = null;
    boolean foundGitHubConfig = false;
    for (Configuration configuration : hostingProviders.getSettings()) {
      if ("github".equals(configuration.getName())) {
        if (!(configuration instanceof GitHubSettings)) {
          hostingProviders.removeSettings(configuration);
          migrateGitHubConfig = configuration;
        } else {
          foundGitHubConfig = true;
        }
      }

      // A "bitbucket" entry of the wrong type is removed; only a CodebaseSettings one is replaced,
      // by a BitbucketSettings with the same name and no other values carried over.
      if ("bitbucket".equals(configuration.getName()) && !(configuration instanceof BitbucketSettings)) {
        hostingProviders.removeSettings(configuration);
        if (configuration instanceof CodebaseSettings) {
          CodebaseSettings codebaseSettings = (CodebaseSettings) configuration;
          BitbucketSettings bitbucketSettings = new BitbucketSettings(hostingProviders.getEnvironment());
          bitbucketSettings.setName(codebaseSettings.getName());
          hostingProviders.addSettings(bitbucketSettings);
        }
      }

      // Same for "gitlab", except a non-null domain not containing "gitlab.com" becomes the root
      // URL of the new GitLabSettings; a domain containing it leaves the root URL unset.
      if ("gitlab".equals(configuration.getName()) && !(configuration instanceof GitLabSettings)) {
        hostingProviders.removeSettings(configuration);
        if (configuration instanceof CodebaseSettings) {
          CodebaseSettings codebaseSettings = (CodebaseSettings) configuration;
          GitLabSettings gitLabSettings = new GitLabSettings(hostingProviders.getEnvironment());
          gitLabSettings.setName(codebaseSettings.getName());
          String domain = codebaseSettings.getDomain();
          if (domain != null && !domain.contains("gitlab.com")) {
            gitLabSettings.setRootUrl(RemoteLocation.parse(domain));
          }
          hostingProviders.addSettings(gitLabSettings);
        }
      }
    }

    // A gitHub.xml with an account is added as "github.com", whether or not a proper "github"
    // entry was found above.
    if (gitHubSettings != null && gitHubSettings.getAccount() != null) {
      gitHubSettings.setName("github.com");
      hostingProviders.addSettings(gitHubSettings);
    }

    // A removed CodebaseSettings "github" entry is turned into a GitHubSettings named "github.com"
    // that keeps only its user name as the account.
    if (gitHubSettings == null && migrateGitHubConfig instanceof CodebaseSettings && !foundGitHubConfig) {
      CodebaseSettings codebaseSettings = (CodebaseSettings) migrateGitHubConfig;
      GitHubSettings migrated = new GitHubSettings(hostingProviders.getEnvironment());
      migrated.setName("github.com");
      migrated.setAccount(codebaseSettings.getUserName());
      hostingProviders.addSettings(migrated);
    }
  }

  private static void cleanRepositories(@NotNull ClientContext repositories) {
    if (!repairEnabled) {
      return;
    }

    // The write lock is held over the whole scan and released in finally even if a removal throws.
    repositories.writeLock();

    try {
      for (Repository repository : (Set<Repository>) repositories.getRepositories()) {
        // A repository is removed when its absolute directory is not an existing directory.
        if (!repository.getAbsoluteDirectory().isDirectory()) {
          repositories.removeRepository(repository);
        }
      }
    } finally {
      repositories.writeUnlock();
    }
  }

  @NotNull
  @Override
  public SuppressionStore getSuppressionStore() {
    // The confirmation settings also serve as the suppression store.
    ConfirmationSettings confirmations = getConfirmations();
    return confirmations;
  }

  @NotNull
  @Override
  public UiContext getUiContext() {
    UiSettings uiSettings = getUiSettings();
    return uiSettings;
  }

  @NotNull
  @Override
  public ViewHolder getViewHolder() {
    // The UI config also serves as the view holder and, below, as the toolbar provider.
    AppSettings uiConfig = getUiConfig();
    return uiConfig;
  }

  @NotNull
  @Override
  public ActionProvider getKeyStrokeMappings() {
    return getAccelerators();
  }

  @NotNull
  @Override
  public AppContext3 getApplicationSettings() {
    // The preferences also serve as the application settings and, below, as the Hg settings
    // provider.
    return getSettings();
  }

  @NotNull
  @Override
  public SaveableState getRepositoryTree() {
    // The UI settings also serve as the repository tree state.
    return getUiSettings();
  }

  @NotNull
  @Override
  public ToolBarProvider getToolBarProvider() {
    return getUiConfig();
  }

  @NotNull
  @Override
  public HgSettingsProvider getContext() {
    return getSettings();
  }
}
