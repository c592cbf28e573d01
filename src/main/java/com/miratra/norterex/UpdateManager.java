/*
 * Builds and holds the application-wide services for one running instance: the constructor wires
 * settings, license, UI frame, update, repository and SSH components, and the getters hand them to
 * the rest of the program through the implemented interfaces. The static createUpdateInfo path
 * assembles the update-check request: ensureInstallId fills in a user id, buildVersionCode derives
 * the id that is sent, buildUpdateUrl writes the query with one on/off flag per tool, and a tag
 * set records platform, license and recent use. createUpdateService passes that request to an
 * UpdateController, and scheduleUpdateCheck runs a reschedulable task whose default period is
 * eight hours. create and resolve build fresh Git and Mercurial command runners from the current
 * settings on each call, and disposeResources closes the file monitor and the repository caches.
 */
package com.miratra.norterex;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.dvcs.transport.ssh.SessionListener;
import com.miratra.dvcs.transport.ssh.SshSettings;
import com.miratra.dvcs.transport.ssh.SshTransport;
import norterex.ByteArrayInputSource;
import norterex.ChangeProvider;
import norterex.CredentialStore;
import norterex.DateFormatter;
import norterex.DetectedFS;
import norterex.GitExecutable;
import norterex.GitSettings2;
import norterex.GitVersionCheck;
import norterex.HgExecutableSetting;
import norterex.HgRepository;
import norterex.HttpCredentialProvider;
import norterex.HttpProxySettings;
import norterex.BuildInfo5;
import norterex.BlockSplit;
import norterex.BooleanSetting;
import norterex.BinaryFileDetector;
import norterex.ReviewLicense;
import norterex.ActionHandler;
import norterex.ClientContext;
import norterex.RepositoryResolver;
import norterex.ResultFactory;
import norterex.CredentialProvider;
import norterex.SshSessionContext;
import norterex.ScriptFactory;
import norterex.GitRepositoryHandle;
import norterex.RepositoryServices;
import norterex.RepositoryServices2;
import norterex.RepositoryOpener;
import norterex.RepositoryOpener2;
import norterex.RepositoryDetector2;
import norterex.ReportSource;
import norterex.OperatingSystem2;
import norterex.UpdateInfo2;
import norterex.UpdateController;
import norterex.MercurialCommand;
import norterex.MainController;
import norterex.MainController;
import norterex.AppLocations;
import norterex.Assertions;
import norterex.AboutDialogOpener;
import norterex.CancelCallback;
import norterex.RegistrationException;
import norterex.ComponentFactory;
import norterex.UiThread;
import norterex.RangeLookup;
import norterex.GravatarCache;
import norterex.SuppressionStore;
import norterex.SurveyContext;
import norterex.Dialogs;
import norterex.DialogParent;
import norterex.RefreshRegistry;
import norterex.FrameContext;
import norterex.FrameManager;
import norterex.CompactNumber;
import norterex.FileUtils2;
import norterex.TaskContext;
import norterex.VerboseDateFormat;
import norterex.InstallLayout;
import norterex.Restarter;
import norterex.CrashReportLogger;
import norterex.License;
import norterex.LicenseFile;
import norterex.NotificationManager;
import norterex.TrialState;
import norterex.SubscriptionLicenseUpdater;
import norterex.LicenseRequestFactory;
import norterex.PropertyRegistry;
import norterex.FileMonitor;
import norterex.PassphraseProviderFactory;
import norterex.UpdateChecker;
import norterex.AppServices;
import norterex.TempFiles;
import norterex.SshTransportFactory;
import norterex.ReschedulableTask;
import norterex.Debug;
import norterex.JavaVersionCheck;
import norterex.SystemProps;
import norterex.TextUtils;
import norterex.OperationTracker;
import norterex.RepositoryDetector;
import norterex.FactoryRepositoryManager;
import norterex.HgRepositoryCache;
import norterex.SettingsPageLauncher;
import norterex.IdleTaskScheduler;

/**
 * Most interface methods just return a field or a settings sub-object, so callers see one shared
 * instance per component; getRepositoryResolver returns this object itself.
 */
public final class UpdateManager implements ChangeProvider, RepositoryServices2, RepositoryResolver, ResultFactory {

  /**
   * Read once in the constructor to choose the BinaryFileDetector limits, so a change to this
   * property only takes effect in a new instance.
   */
  private static final BooleanProperty scanFlag = new GitCompatibleBinaryDetectionProperty();

  /**
   * Collects everything the update check needs into one UpdateInfo2; a null license selects the
   * "initial" name and key and leaves the key argument of the result null.
   */
  @NotNull
  public static UpdateInfo2 createUpdateInfo(
    @Nullable License license,
    @NotNull Preferences preferences,
    @NotNull BlameStore commercialMode) {
    final TrialState trialState = preferences.getListSettings();
    // Runs before name and key are computed because buildVersionCode reads getUserId from the same
    // TrialState, and a missing id would otherwise be padded from an empty string.
    ensureInstallId(trialState);

    final BuildInfo5 buildInfo = BuildInfo5.getInstance();

    // Legacy licenses report the type "check"; every other license, and the no-license case,
    // report "checking".
    final String type = license != null && license.isLegacy() ? "check" : "checking";
    // nullToEmpty keeps name non-null, because buildUpdateUrl declares its type parameter @NotNull
    // and appendParam would skip a null value.
    final String name = license != null ? TextUtils.nullToEmpty(TrialState.getLicenseType(trialState, license)) : "initial";
    final String key = license != null ? buildVersionCode(license, trialState) : "initial";

    // The two parsed CompactNumber values are paired in a BlockSplit and passed unchanged as the
    // last UpdateInfo2 argument; nothing else in this class reads them.
    final BlockSplit proxy = new BlockSplit(CompactNumber.parse("8iS-yHnFd-sBAXV-qHg9E-ujzon-bUN2M-e92bE-NFMJ3-xgWy8-f<lmC-FELGM-7JFY8-1ctYC-e5Vs5-Pofns-VFDgs-mhEu>-xjdzO-3dxsh-N4qsF-Fx6Hd-6aZ2K-ZbiaD-k15PT-0eGB3-cfwCE-x4>RC-V<qtO-6rwYk-4WIAO-04GRa->wqsp-deJkG-665Yg-kXRba-KrItV->7zsA-gbIH1-qtbNQ-PuywU-FRm7d-SNJHr-eJgiu-Fh<Yf-g6IRW-lXSHB-AUF42-ErvjH-stj2A-ZA5OB-Q3bJK->PqNM-bF95l-Th56u-hnQBf-ex3Wj-zkYS0-iOkrI-hrXWe-tptln-vqg9y-f7UYH-ocE83-Q4n4I-KlRhE-WA65C-Q8z7W-BLQ7x-k9L2C-SzCkT-EN<8s-BKVdS-bKmJm-XxIYv-hVaQf-5vfvR-w<tcR-ceUIs-hQL7H-vlyq8-I5HYP-aaUaa-s8n0a->lBcY-1>8Lc-91Pxr-5y2ti-nNDlO-B2j4f-lgQJO-tdKwr-Ew2zq-OyFj5-5Hcq8-4c2xf-ukFVD-w4RIP-<sqOI-aNhjt-NZIoe-y8P8O-Z26pM-vYQjx-cRxlL-ywzQ2-pB3Us->sc1M-0vFDo-ENRUd-AjzHv-wpszE-KcEwq-xCNGc-z2<GT-0yLQd-er6c7-L9Mh7-kWWtf-Vknji-CIJIR->lOo9-IiHVE-gOHwT-mmu<w-VAmzr-QnGyP-bmtWP-dzL20-aV41z-jKzkB-7U76w-ua>ZY-t5mBx-oJ612-EPp>W-9LVp9-IF8CR"),
                                              CompactNumber.parse("2X-ADWNN-3OhOV-A<OM9-Pf1In-2FwrD-ImzqS-<BOSU-EPmXn-E55LI-phxBO-OSDPh-qN<i5-pbZDU-DQJ<a-Cqhjc-wndz5-p4W6a-KVhTI-Ouhb0-MCqks-ljVWg-TLHqi-BvpTw-om3Jq-75ejI-LHnO<-veYQC-Vzr1m-6eQAY-WurqO-qRUw6-F>gXb-A<LPc-mPb1>-DWqnp-si>NQ-4e<7H-sI0Vm->reSL-sQWK3-GW7SW-loKja-cml2q-jUnJ5-JTR0D-5txsN-sJLCl-w3Xxw-Rw17X-O2nTA-Y8fYJ-MYFAO-RgW2F-T7xBC-szCzk-JTq4S-t>vUV-jzpbw-jcevZ-n<wAk-<xC<L-<ery4-G>mOA-5>oZE-GoJwh-UU2rf-<R01F-PwXpf"));

    final UsageTimestamps usage = preferences.getVcsRecords();
    // The optional value is passed only when the trial state is activated, a license exists and
    // isTrialAbsent holds for it; otherwise buildUpdateUrl leaves out its parameter entirely.
    final URL url = buildUpdateUrl(name,
                                   key,
                                   trialState.isActivated() && license != null && TrialState.isTrialAbsent(trialState, license) ? AppLocations.getOptionalValue() : null,
                                   license != null && license.hasFlag(),
                                   buildInfo,
                                   usage,
                                   preferences.asPreferences(),
                                   commercialMode,
                                   preferences.getProjectSettings());

    // A HashSet, so the order in which tags are added has no meaning and a repeated tag is kept
    // once.
    final Set tags = new HashSet<>();

    // WIN32 is reported as "win"; every other system uses its own getName value.
    tags.add(OperatingSystem2.current == OperatingSystem2.WIN32 ? "win" : OperatingSystem2.current.getName());
    tags.add("update-check-v2");

    if (license != null && ReviewLicense.hasReviewAddOn(license)) {
      tags.add("license-dreview");
    }

    // Each usage timestamp above zero adds one runtime tag; zero means the tool has no recorded
    // use, and unlike the URL flags these tags ignore how old the use is.
    if (usage.getLastGitUsage() > 0) {
      tags.add("runtime-git");
    }
    if (usage.getLastHgUsage() > 0) {
      tags.add("runtime-hg");
    }
    if (usage.getLastSvnUsage() > 0) {
      tags.add("runtime-svn");
    }
    if (usage.getLastReviewUsage() > 0) {
      tags.add("runtime-dreview");
    }
    if (usage.getLastDgUsage() > 0) {
      tags.add("runtime-deepgit");
    }

    if (license != null && license.hasFlag()) {
      tags.add("life-long-update");
    }

    // Both checks run independently, so a runtime matching neither version adds no java tag.
    if (JavaVersionCheck.isVersion("1.8")) {
      tags.add("java-8");
    }
    if (JavaVersionCheck.isVersion("1.9")) {
      tags.add("java-9");
    }

    if (commercialMode.hasLicense()) {
      tags.add("region-cn");
    }

    // Build number and displayed version are read again from BuildInfo5.getInstance(), the same
    // singleton already held in buildInfo.
    tags.add("build-" + BuildInfo5.getInstance().getBuildNumber());
    tags.add("version-" + BuildInfo5.getInstance().getDisplayedVersion());

    // The key passed here is null without a license, while buildUpdateUrl above received "initial"
    // in that case.
    final UpdateInfo2 result = new UpdateInfo2(url,
                                             buildInfo,
                                             name,
                                             tags,
                                             license != null ? key : null,
                                             AppLocations.getSecondaryPath(),
                                             preferences.getUpdateCheck(),
                                             preferences.getProxySettings(),
                                             type,
                                             proxy);
    return result;
  }

  /**
   * Fields from installLayout to crashReportLogger come straight from constructor arguments; the
   * rest are built inside the constructor.
   */
  private final InstallLayout installLayout;
  private final LicenseFile licenseFile;
  /**
   * Package-private, like frameContext, aboutDialogOpener, actionHandler, mainController and
   * workspace, so helper classes in this package reach them directly.
   */
  final AppSettings2 app;
  private final NotificationManager notificationManager;
  /**
   * Limit handed to the script locator and to every SshSessionContext, both the shared one and
   * those built per call in create.
   */
  private final int maxSessions;
  private final PropertyRegistry userSettings;
  /**
   * Held as a read-only view of the caller's map, so it changes only if the caller changes its own
   * map.
   */
  private final Map environment;
  private final BlameStore commercialMode;
  private final CrashReportLogger crashReportLogger;

  final FrameContext frameContext;
  private final TaskContext taskContext;
  private final SubscriptionLicenseUpdater licenseUpdater;
  final AboutDialogOpener aboutDialogOpener;
  final ActionHandler actionHandler;
  private final Restarter restarter;

  // Application services
  private final SshSessionContext sshSessionContext;
  /**
   * Repository-facing services built once in the constructor and returned unchanged by their
   * getters.
   */
  private final RepositoryServices repositoryServices;
  private final RepositoryOpener2 repositoryOpener2;
  private final RepositoryOpener repositoryOpener;
  private final RepositoryDetector2 repositoryDetector;
  private final FileMonitor fileMonitor;
  private final HgRepositoryCache hgRepositoryCache;
  private final ServiceProvider serviceProvider;
  private final SessionListener sessionListener;
  private final CredentialProvider credentialProvider;
  private final OperationTracker operationTracker;

  // Root components
  private final UpdateController updateController;
  /**
   * One MainController fills several roles: it is passed several times to Workspace and
   * RepositoryServices and serves as the repository controller.
   */
  final MainController mainController;
  final Workspace workspace;
  private final IdleTaskScheduler backgroundTaskScheduler;
  private final FactoryRepositoryManager repositoryManager;
  private final CancelCallback cancelCallback;


  /**
   * Wiring order matters: the plain fields are assigned first because createUpdateService, reached
   * through updateController, reads licenseFile, app, commercialMode and notificationManager. The
   * restarter is built before the update controller and the about-dialog opener, which both take
   * it. The binary detector uses (8000, true) when scanFlag is set and a 512 * 1024 = 524,288
   * limit otherwise, and one instance is shared by Workspace and RepositoryServices.
   */
  public UpdateManager(
    @NotNull InstallLayout installLayout,
    @NotNull ReviewLicense reviewLicense,
    @NotNull SubscriptionLicenseUpdater licenseUpdater,
    @NotNull LicenseRequestFactory requestFactory,
    @NotNull PropertyRegistry userSettings,
    @NotNull AppSettings2 appContext,
    @NotNull NotificationManager notificationManager,
    int maxSessions,
    @NotNull Map environment,
    @NotNull TaskContext taskContext,
    @NotNull FileMonitor fileMonitor,
    @Nullable BlameStore commercialMode,
    @NotNull CrashReportLogger crashReportLogger,
    @NotNull Display display) {

    this.installLayout = installLayout;
    this.licenseFile = reviewLicense;
    this.licenseUpdater = licenseUpdater;
    this.notificationManager = notificationManager;
    this.taskContext = taskContext;
    this.app = appContext;
    this.fileMonitor = fileMonitor;
    this.maxSessions = maxSessions;
    this.userSettings = userSettings;
    // unmodifiableMap wraps the map so code holding this field cannot add or remove entries
    // through it.
    this.environment = Collections.unmodifiableMap(environment);
    this.commercialMode = commercialMode;
    this.crashReportLogger = crashReportLogger;

    final RefreshRegistry refreshables = new RefreshRegistry();
    // The enabled check is built from the review license and the list settings and is shared by
    // the service provider and the workspace.
    final EnabledCheck enabledCheck = new EnabledCheck(reviewLicense, appContext.getSettings().getListSettings());

    this.serviceProvider = new ServiceProvider(enabledCheck);

    // Receives this half-built object, so the tools menu must not rely on fields assigned after
    // this point during its own construction.
    final ToolsMenuContributor toolsMenu = new ToolsMenuContributor(this, refreshables,
                                                                    serviceProvider.getViewModel().getActionContext());
    // The frame manager is created on the UI thread with the given display, and checkNotNull turns
    // a null from syncCreate into an immediate failure.
    final FrameManager frameManager = Assertions.checkNotNull(UiThread.syncCreate(() -> new FrameManager(
      toolsMenu, appContext.getUiSettings().getStatusSource(), display)));

    // Shares the same refresh registry the tools menu was given, so refreshes triggered from
    // either side reach the same listeners.
    this.frameContext = new FrameContext(frameManager, refreshables);


    // Update, scripts
    this.restarter = createSession(installLayout, maxSessions, frameManager);
    // Must follow the restarter assignment, because the update checker it builds takes the
    // restarter as its session.
    this.updateController = createUpdateService(taskContext, this.restarter);

    // Transport, vcs, handler
    this.repositoryManager = new FactoryRepositoryManager(new ExecutableFileSupplier(this, appContext));
    // Like the repository manager above, the cache gets a factory bound to this object and the app
    // settings rather than a finished executable.
    this.hgRepositoryCache = new HgRepositoryCache(new DefaultFileFactory(this, appContext));
    this.actionHandler = new SettingsPageLauncher(this);
    this.sessionListener = new SshTransport(taskContext);
    this.credentialProvider = new HttpCredentialProvider(appContext.getCredentials());
    this.mainController = new MainController(this, requestFactory);
    this.aboutDialogOpener = new AboutDialogOpener(installLayout, reviewLicense, appContext.getSettings().getListSettings(), taskContext, licenseUpdater, this.restarter);

    // Shared, helpers
    final BinaryFileDetector endingSniffer = scanFlag.getValue()
                                        ? new BinaryFileDetector(8000, true)
                                        : new BinaryFileDetector(512 * 1024);
    // One cancel callback, created with true, is shared by every GitVersionCheck that create
    // builds.
    this.cancelCallback = new CancelCallback(true);

    // A single detector is shared by both repository openers and returned by
    // getRepositoryDetector.
    this.repositoryDetector = new RepositoryDetector();
    this.repositoryOpener2 = new RepositoryOpener2(this,
                                                  appContext.getUiSettings().getLayoutStore(),
                                                  mainController,
                                                  serviceProvider.getViewModel().getLabelResolver(),
                                                  repositoryDetector);
    this.repositoryOpener = new RepositoryOpener(mainController, taskContext, this,
                                                 appContext.getUiSettings().getLayoutStore(),
                                                 appContext.getHostingProviders(),
                                                 appContext.getUiSettings().getStatusSource(),
                                                 repositoryDetector);
    final TextComponentSettings settings = new TextComponentSettings(taskContext,
                                                                     appContext.getSettings()
                                                                       .getSettingsHolder(),
                                                                     appContext.getEventBus());
    final DateFormatter dateFormatter = VerboseDateFormat.create(
      appContext.getSettings().getDateFormatSettings());
    final ContextFactory contextFactory = new ContextFactory(this, appContext, dateFormatter);

    // Created on the UI thread with the display, like the frame manager, and then set from the
    // current gravatar preference.
    final GravatarCache gravatarCache = UiThread.syncCreate(() -> new GravatarCache(
      appContext.getSettings().getProxySettings(),
      appContext.getSettings().getCredentialStore(),
      display));
    // Applied once here and again by the listener registered below whenever the gravatar
    // preference event fires, so the cache follows later changes.
    applyGravatarSetting(gravatarCache);
    appContext.getEventBus().addListener("settings.preferences.gravatar",
                                         new ChangeListener(this, gravatarCache));

    // Idle task scheduler and operation tracker are created here and handed out by getters; the
    // tracker is also passed twice to Workspace.
    this.backgroundTaskScheduler = new IdleTaskScheduler(taskContext);
    this.operationTracker = new OperationTracker();
    // getNotificationManager() returns notificationManager, which is already assigned at this point.
    this.sshSessionContext = new SshSessionContext(sessionListener,
                                                   appContext.getSettings().getSshSettings(),
                                                   credentialProvider,
                                                   TempFiles.getTempDir(),
                                                   maxSessions,
                                                   appContext.getSettings().getProxySettings(),
                                                   appContext.getSettings().getCredentialStore(),
                                                   taskContext,
                                                   installLayout,
                                                   getNotificationManager());

    this.workspace = new Workspace(appContext,
                              mainController,
                              mainController,
                              mainController,
                              repositoryManager,
                              serviceProvider,
                              gravatarCache,
                              endingSniffer,
                              repositoryOpener2,
                              repositoryOpener,
                              this,
                              settings,
                              contextFactory,
                              fileMonitor,
                              this,
                              appContext.getCredentials(),
                              operationTracker,
                              operationTracker,
                              enabledCheck,
                              reviewLicense,
                              environment);

    this.repositoryServices = new RepositoryServices(serviceProvider,
                                                     repositoryOpener2,
                                                     repositoryOpener,
                                                     appContext,
                                                     this,
                                                     gravatarCache,
                                                     appContext.getUiSettings(),
                                                     mainController,
                                                     mainController,
                                                     endingSniffer,
                                                     settings,
                                                     contextFactory,
                                                     hgRepositoryCache,
                                                     fileMonitor,
                                                     this,
                                                     mainController,
                                                     appContext.getCredentials());

    // A cancelled license without maintenance triggers an asynchronous subscription check at
    // startup; buildVersionCode treats the same condition specially.
    final License license = reviewLicense.getLicense();
    if (license.isCancelled() && !license.hasMaintenance()) {
      licenseUpdater.checkAsync(notificationManager);
    }
  }

  /**
   * Builds a new Git runner from the settings as they are now, so changes to SSH, proxy or Git
   * settings apply on the next call without restarting.
   */
  @Override
  @NotNull
  public GitExecutable create(boolean background, @NotNull DialogParent contextDialog) {
    // In background mode the version check gets no dialog parent, while the SSH transport factory
    // still receives contextDialog together with the background flag.
    final DialogParent dialog = background ? null : contextDialog;

    final SshSettings sshSettings = app.getSettings().getSshSettings();
    final GitSettings2 gitSettings = app.getSettings().getGitSettings();
    final HttpProxySettings proxySettings = app.getSettings().getProxySettings();
    final CredentialStore proxyPassword = app.getSettings().getCredentialStore();
    // A separate SshSessionContext per call, built from the current settings, unlike the shared
    // field that captured them at construction.
    final SshSessionContext sshSessionContext = new SshSessionContext(sessionListener,
                                                                      sshSettings,
                                                                      credentialProvider,
                                                                      TempFiles.getTempDir(),
                                                                      maxSessions,
                                                                      proxySettings,
                                                                      proxyPassword,
                                                                      taskContext,
                                                                      installLayout,
                                                                      notificationManager);

    final ScriptFactory scriptFactory = SshTransportFactory.create(background,
                                                                   app.getCredentials(),
                                                                   gitSettings,
                                                                   app.getHostingProviders(),
                                                                   sshSessionContext,
                                                                   contextDialog);

    // The executable path may be null when none is configured; getFs checks for that case, and
    // this constructor call receives it unchanged.
    return new GitExecutable(gitSettings.getGitExe(),
                           environment,
                           taskContext,
                           scriptFactory,
                           new GitVersionCheck(cancelCallback,
                                               actionHandler,
                                               dialog));
  }

  /**
   * Ignores the owner argument and builds a Mercurial runner from the configured executable each
   * time.
   */
  @Override
  public MercurialCommand resolve(@Nullable DialogParent owner) {
    final HgExecutableSetting settings = app.getSettings().getHgSettings();
    return new MercurialCommand(settings.getExe(), taskContext);
  }

  @Override
  @NotNull
  public FrameContext getFrameContext() {
    return frameContext;
  }

  @Override
  @NotNull
  public ActionFactory getActionFactory() {
    return new ActionFactory(this);
  }

  @Override
  @NotNull
  public RangeLookup getWindowStateProvider() {
    return app.getUiSettings().getStatusSource();
  }

  @Override
  @NotNull
  public SuppressionStore getSuppressionStore() {
    return app.getConfirmations();
  }

  @Override
  @NotNull
  public MainController getMainController() {
    return mainController;
  }

  @Override
  @NotNull
  public ClientContext getRepositories() {
    return app.getRepositories();
  }

  /**
   * Returns the TrialState list settings that also hold the user id used for update checks.
   */
  @Override
  @NotNull
  public TrialState createListener() {
    return app.getSettings().getListSettings();
  }

  @Override
  @NotNull
  public TaskContext getTaskContext() {
    return taskContext;
  }

  /**
   * Returns the license file taken from the review license in the constructor.
   */
  @Override
  @NotNull
  public LicenseFile getBranches() {
    return licenseFile;
  }

  @Override
  @NotNull
  public UpdateController getUpdateController() {
    return updateController;
  }

  @Override
  @NotNull
  public CredentialStore getCredentialStore() {
    return app.getSettings().getCredentialStore();
  }

  @Override
  @NotNull
  public AboutDialogOpener getAboutDialogOpener() {
    return aboutDialogOpener;
  }

  @Override
  @NotNull
  public InstallLayout getInstallLayout() {
    return installLayout;
  }

  /**
   * Returns the subscription license updater passed to the constructor.
   */
  @Override
  @NotNull
  public SubscriptionLicenseUpdater getRemotes() {
    return licenseUpdater;
  }

  @Override
  @NotNull
  public Restarter getRestarter() {
    return restarter;
  }

  @Override
  @NotNull
  public ActionHandler getActionHandler() {
    return actionHandler;
  }

  @Override
  @NotNull
  public IdleTaskScheduler getBackgroundTaskScheduler() {
    return backgroundTaskScheduler;
  }

  @Override
  @NotNull
  public NotificationManager getNotificationManager() {
    return notificationManager;
  }

  @Override
  @NotNull
  public RepositoryResolver getRepositoryResolver() {
    return this;
  }

  /**
   * The file system view of the configured Git, or the detected default when none is configured.
   */
  @Override
  @NotNull
  public org.eclipse.jgit.util.FS getFs() {
    // Read on each call, so a changed Git path applies to the next repository lookup.
    final File gitExe = app.getSettings().getGitSettings().getGitExe();
    return gitExe != null ? GitExecutable.createFs(gitExe) : DetectedFS.INSTANCE;
  }

  @Override
  @Nullable
  public BlockSplit findRepository(@NotNull File root) {
    // Both roots are computed before deciding, so Git detection also runs when a Mercurial root
    // exists.
    final File hgRoot = HgRepository.findValidRoot(root);
    final File gitRoot = GitRepositoryHandle.findRepositoryRoot(root, getFs());
    // Git wins when both roots exist; Mercurial is chosen only when no Git root is found, and null
    // means neither kind was found.
    if (hgRoot == null && gitRoot == null) {
      return null;
    } else if (hgRoot != null && gitRoot == null) {
      // The flag is false for a Mercurial root and true for a Git root.
      return new BlockSplit(hgRoot, false);
    } else {
      return new BlockSplit(gitRoot, true);
    }
  }

  @Override
  @NotNull
  public ReportSource getReportSource() {
    return app.getSettings();
  }

  @Override
  @NotNull
  public SshSessionContext getSshSessionContext() {
    return sshSessionContext;
  }

  @Override
  @NotNull
  public RepositoryDetector2 getRepositoryDetector() {
    return repositoryDetector;
  }

  @Override
  @NotNull
  public FileMonitor getFileMonitor() {
    return fileMonitor;
  }

  @NotNull
  public PropertyRegistry getExtraArgs() {
    return userSettings;
  }

  /**
   * Applies settings that only take effect on a new start: the properties are saved and a restart
   * is offered, as for a changed licence.
   */
  @NotNull
  public StartupAction getStartupAction() {
    return properties -> {
      // Saving runs before the restart is scheduled, so the properties are written even if the
      // restart is declined or delayed.
      properties.save();
      restarter.scheduleRestart("The changed settings should be applied now.");
    };
  }

  /**
   * Applies the given properties by starting the program again.
   */
  public interface StartupAction {
    /**
     * Single-method interface, which lets getStartupAction return it as a lambda.
     */
    void run(@NotNull PropertyRegistry properties);
  }

  /**
   * A null or FALSE start value disables the controller; only Boolean.TRUE enables it, yet the
   * task is scheduled in every case.
   */
  public void scheduleUpdateCheck(@Nullable Boolean startValue) {
    updateController.setEnabled(Boolean.TRUE.equals(startValue));

    // The pinger is built from the current build info and license and travels with the task.
    final LicenseServerPinger pinger = LicenseServerPinger.create(BuildInfo5.getInstance(),
                                                             licenseFile.getLicense());
    // A one-element array gives the task a shared, mutable holder for the start value.
    final Boolean[] startValues = {startValue};
    final ReschedulableTask rt = new UpgradeFailedTask(this, true, startValues, pinger);

    // The default delay is 28800 s, which is eight hours.
    int secs = 28800;
    final boolean disabled = isUpdateDisabled();
    if (disabled) {
      // Only when isUpdateDisabled is true may the system property replace the delay; values are
      // bounded to 1 through Integer.MAX_VALUE, with the default as fallback.
      secs = SystemProps.getIntProperty("updateCheck.intervalSecs", 1, Integer.MAX_VALUE, secs);
    }

    // Multiplying by 1000L in long arithmetic avoids overflow even at Integer.MAX_VALUE seconds,
    // about 2.1e12 ms.
    rt.setDelay(secs * 1000L);
    rt.reschedule();
  }

  /**
   * The error dialog is shown asynchronously with the given hint as its first argument, so the
   * caller returns without waiting for it.
   */
  public void showGitHgMissingError(String hint, DialogParent owner) {
    final String msg1 = "Neither Git nor Mercurial command line tools are configured.";
    final String msg2 = "Depending on what repository you want to configure, you need to configure them in the preferences.";
    Dialogs.showErrorAsync(hint, msg1, msg2, false, owner);
  }

  public Workspace getMainPresenter() {
    return workspace;
  }

  @NotNull
  public AppSettings2 getAppContext() {
    return app;
  }

  @NotNull
  public ServiceProvider getServiceLocator() {
    return serviceProvider;
  }

  @NotNull
  public SessionListener getSshTransport() {
    return sessionListener;
  }

  @NotNull
  public CredentialProvider getProxySettings() {
    return credentialProvider;
  }

  @NotNull
  public ActionHandler isGrouped() {
    return actionHandler;
  }

  @NotNull
  public MainController getRepositoryController() {
    return mainController;
  }

  @NotNull
  public ComponentFactory createActionList() {
    return new MenuCreator(this);
  }

  @NotNull
  public RepositoryServices getViewController() {
    return repositoryServices;
  }

  public RepositoryOpener2 getFetchService() {
    return repositoryOpener2;
  }

  public RepositoryOpener getPullService() {
    return repositoryOpener;
  }

  public OperationTracker getKeyStore() {
    return operationTracker;
  }

  @NotNull
  public BlameStore getListener() {
    return commercialMode;
  }

  @NotNull
  public CrashReportLogger getThreadPoolAlt() {
    return crashReportLogger;
  }

  /**
   * Closes the file monitor first, then every Git and Mercurial repository the two caches opened.
   */
  void disposeResources() {
    fileMonitor.close();
    repositoryManager.closeAll();
    hgRepositoryCache.closeAll();
  }


  // ---------- Helpers ----------

  private void applyGravatarSetting(GravatarCache gravatarCache) {
    // Applies the current load-gravatars setting; the constructor calls this once and the
    // registered listener covers later changes.
    gravatarCache.setEnabled(app.getSettings().getRefSettings().isLoadGravatars());
  }

  /**
   * Runs during construction, so every field it reads must already be assigned by then.
   */
  private UpdateController createUpdateService(
    TaskContext taskContext,
    Restarter session) {
    final BuildInfo5 buildInfo = BuildInfo5.getInstance();
    final License license = licenseFile.getLicense();
    final Preferences preferences = app.getSettings();
    // Reuses the static request builder, passing this instance's license and commercial mode.
    final UpdateInfo2 info = createUpdateInfo(license, preferences, commercialMode);
    // The changelog address is null whenever isUpdateDisabled is true, and trial builds get an
    // extra suffix in the file name.
    final String release = !isUpdateDisabled() ? ("http://www.vendor.example/norterex/changelog" + (BuildInfo5.getInstance().isTrial() ? "-eap" : "") + ".txt") : null;
    // The same survey context goes to both the checker and the controller, and its passphrase
    // provider uses the app's credential store.
    final SurveyContext sDownloader = new SurveyContext(license.getDisplayName(),
                                                          buildInfo,
                                                          preferences.getUpdateCheck(),
                                                          preferences.getProxySettings(),
                                                          new PassphraseProviderFactory(app.getSettings().getCredentialStore()),
                                                          taskContext);
    // The auto-update address ends with "&build=" and no value, so the checker is expected to
    // append the build itself; the id comes from buildVersionCode with the list settings.
    final UpdateChecker runnable = new UpdateChecker(
      notificationManager,
      session,
      release,
      "http://www.vendor.example/norterex/autoupdated?id=" + buildVersionCode(license, createListener()) + "&build=",
      sDownloader,
      license);

    // The controller also gets the license start date and a version-specific address derived from
    // the current build version.
    return new UpdateController(runnable, info,
                                        license.getStartDate(),
                                        sDownloader,
                                        taskContext,
                                        "http://vendor.example/updates/norterex/latest-" + BuildInfo5.getInstance().getVersion());
  }

  private static boolean isUpdateDisabled() {
    // True when resolveUrl(null) yields a non-null value; this flag omits the changelog address
    // and allows the interval override.
    return UpdateController.resolveUrl(null) != null;
  }

  /**
   * Returns the serial number which is used for update checks.
   */
  private static String buildVersionCode(
    @NotNull License license,
    @Nullable TrialState listSettings) {
    // Without settings, userId is null and nullToEmpty turns it into an empty part.
    final String userId = listSettings != null ? listSettings.getUserId() : null;
    // Three layouts: cancelled without maintenance uses 8 name characters plus 4 id characters,
    // non-commercial with a non-empty name uses 7 plus 4, and all others use 10 id characters.
    if (license.isCancelled() && !license.hasMaintenance()) {
      StringBuilder sb = new StringBuilder();
      // Each part is cut with truncate and handed to padAt with the same width and a '0' fill.
      sb.append(TextUtils.padAt(TextUtils.truncate(license.getDisplayName(), 8), 8, 0, '0'));
      sb.append(TextUtils.padAt(TextUtils.truncate(TextUtils.nullToEmpty(userId), 4), 4, 0, '0'));
      return sb.toString();
    } else if (license.isNonCommercial() && license.getDisplayName().length() > 0) {
      StringBuilder sb = new StringBuilder();
      sb.append(TextUtils.padAt(TextUtils.truncate(license.getDisplayName(), 7), 7, 0, '0'));
      sb.append(TextUtils.padAt(TextUtils.truncate(TextUtils.nullToEmpty(userId), 4), 4, 0, '0'));
      return sb.toString();
    } else {
      // The fallback includes no license name, so two licenses on one install yield the same value
      // here.
      return TextUtils.padAt(TextUtils.truncate(TextUtils.nullToEmpty(userId), 10), 10, 0, '0');
    }
  }

  /**
   * Static so the script locator can be created outside an instance; the frame manager may be
   * null.
   */
  @NotNull
  public static Restarter createSession(
    @NotNull InstallLayout installLayout,
    int maxSessions,
    @Nullable FrameManager frameManager) {
    return new NorteRexScriptLocator(installLayout, frameManager, maxSessions);
  }

  /**
   * Only fills a missing id; an existing id is never replaced, so it stays stable across starts.
   */
  private static void ensureInstallId(@NotNull TrialState trialState) {
    if (trialState.getUserId() == null) {
      String userId = null;
      // When the optional value exists, the id is derived from it deterministically, so the same
      // input always yields the same id.
      final String optionalValue = AppLocations.getOptionalValue();
      if (optionalValue != null) {
        try {
          // The SHA-1 bytes become a signed BigInteger, abs drops the sign, and the base-32 text
          // is cut to at most 12 characters.
          userId = TextUtils.truncate(
            new BigInteger(FileUtils2.sha1Digest(new ByteArrayInputSource(optionalValue.getBytes())))
              .abs()
              .toString(32),
            12);
          // A leading '0' is replaced with '1'; the random fallback starts with 'x', so the two
          // kinds of id stay apart.
          if (userId.startsWith("0")) {
            userId = "1" + userId.substring(1);
          }
        } catch (NoSuchAlgorithmException | NumberFormatException | IOException e) {
          // Something failed, let's go on with random user-id
        }
      }
      // Also reached when hashing threw, because the catch block leaves userId null.
      if (userId == null) {
        // The random id is "x" followed by at most 11 decimal digits of the random long.
        userId = "x" + TextUtils.truncate(String.valueOf(Math.abs(
          new Random().nextLong())), 11);
      }
      // Stored back into the trial state, so later calls and buildVersionCode see this id.
      trialState.setUserId(userId);
    }
  }

  /**
   * Builds the query in a fixed order; every value except log, lifelong and the tool flags goes
   * through appendParam for URL encoding.
   */
  @NotNull
  private static URL buildUpdateUrl(
    @NotNull String type,
    @NotNull String key,
    @Nullable String optional,
    boolean lifelong,
    @NotNull BuildInfo5 buildInfo,
    @NotNull UsageTimestamps usage,
    @NotNull ReportSource bugtracks,
    @NotNull BlameStore commercialMode,
    @NotNull BooleanSetting logSettings) {
    try {
      final StringBuilder query = new StringBuilder();
      query.append("http://www.vendor.example/norterex/autoupdate?type=");
      appendParam(type, query);
      query.append("&version=");
      appendParam(buildInfo.getDisplayedVersion(), query);
      query.append("&build=");
      appendParam(String.valueOf(buildInfo.getBuildNumber()), query);
      query.append("&os=");
      appendParam(SystemProps.osName, query);
      query.append("&osv=");
      appendParam(SystemProps.osVersion, query);
      query.append("&java=");
      appendParam(JavaVersionCheck.getJavaVersion(), query);
      // The locale parameter appears only when an update-check id exists, and "cn" is prefixed to
      // the id when commercial mode is initialized.
      final String updateCheckId = commercialMode.getUpdateCheckId();
      if (updateCheckId != null) {
        query.append("&locale=");
        if (commercialMode.isInitialized()) {
          query.append("cn");
        }
        query.append(updateCheckId);
      }
      query.append("&bugtraces=");
      // Debug builds prefix the bugtraces value, yielding "debugging-on" or "debugging-off".
      if (Debug.DEBUG_BUILD) {
        appendParam("debugging-", query);
      }
      appendParam(bugtracks.isSelected() ? "on" : "off", query);
      query.append("&log=");
      // Appended without encoding because the value is always the literal "on" or "off".
      query.append(logSettings.getValue() ? "on" : "off");
      query.append("&id=");
      appendParam(key, query);
      // The value goes through commandId first, so only a hash of the part before '@' is sent.
      if (optional != null) {
        query.append("&email=");
        appendParam(commandId(optional), query);
      }
      query.append("&lifelong=" + (lifelong ? "on" : "off"));

      // Read once so all five tool flags are measured against the same instant.
      final long now = System.currentTimeMillis();
      // Git, SVN and Mercurial count as in use for 60 days; the review tool and the one flagged
      // "dg" use a 90-day window.
      query.append(formatChannelParam("git", usage.getLastGitUsage(), now, 60));
      query.append(formatChannelParam("svn", usage.getLastSvnUsage(), now, 60));
      query.append(formatChannelParam("hg", usage.getLastHgUsage(), now, 60));
      query.append(formatChannelParam("dreview", usage.getLastReviewUsage(), now, 90));
      query.append(formatChannelParam("dg", usage.getLastDgUsage(), now, 90));

      // The finished query goes through resolveUrl before parsing, and a malformed result is
      // rethrown wrapped in RegistrationException.
      return new URL(UpdateController.resolveUrl(query.toString()));
    } catch (MalformedURLException e) {
      throw new RegistrationException(e);
    }
  }

  private static void appendParam(
    @Nullable String value,
    @NotNull StringBuilder query) {
    // A null value appends nothing, leaving the parameter name with an empty value.
    if (value == null) {
      return;
    }
    query.append(TextUtils.urlEncode(value));
  }

  private static String formatChannelParam(
    String usageName,
    long last,
    long now,
    int maxOldDays) {
    // The window is computed in long because the last factor is 1000L: 60 days gives 5,184,000,000
    // ms. A zero timestamp is always older than the window, so it yields "off".
    final String status = last > now - maxOldDays * 24 * 3600 * 1000L ? "on" : "off";
    return "&" + usageName + "=" + status;
  }

  private static String commandId(String name) {
    final int at = name.indexOf('@');
    // Without '@' (index -1) or with '@' first (index 0) the value is returned unchanged.
    if (at <= 0) {
      return name;
    }

    final String userName = name.substring(0, at);
    // The user part becomes hashCode % 1000000; for "ab@host", "ab".hashCode() is 3105, giving
    // "3105@host", and a negative hash keeps its minus sign.
    return String.valueOf(userName.hashCode() % 1000000) + "@" + name.substring(at + 1);
  }
}
