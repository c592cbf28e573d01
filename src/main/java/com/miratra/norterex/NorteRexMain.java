/*
 * Starts a desktop client for Git, SVN and Mercurial repositories: it parses the command line,
 * prepares the settings directory, and then either runs a command-line action or launches the SWT
 * user interface. runWithOptions picks the path. launch creates the display, queues
 * startApplication on a background task context and then blocks in the UI event loop.
 * startApplication takes the single-instance lock or forwards the request to an instance that
 * already holds it, configures logging and the Git, SVN and SSH libraries, loads settings, checks
 * the license, starts the command server and finally opens the requested view. The fields
 * workingDir and preferences are filled during option handling and settings setup and read later,
 * so resolveCwd must run before any path argument is resolved, and initSettingsFiles must run
 * before launch.
 */
package com.miratra.norterex;

import com.jcraft.jsch.JSch;
import com.miratra.dvcs.transport.ssh.TransportLog;
import com.miratra.q.swt.QOsxSwtExt;
import com.trilead.ssh2.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;
import joptsimple.OptionSpecBuilder;

import lombok.SneakyThrows;

import norterex.RenameFinder;
import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.CoreConfig;
import org.eclipse.jgit.storage.file.WindowCacheConfig;
import org.eclipse.jgit.util.FS;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.dav.http.IHTTPConnectionFactory;
import org.tmatesoft.svn.util.Version;

import norterex.FileMonitor;
import norterex.ActionIds;
import norterex.PreferencesAction;
import norterex.UiAction;
import norterex.MessageDialog;
import norterex.AppLocations;
import norterex.AppContext2;
import norterex.SearchBox;
import norterex.InstallLayout;
import norterex.UncaughtErrorReporter;
import norterex.NorteRexException;
import norterex.FrameManager;
import norterex.GetHttpCredentialsCommand;
import norterex.BackgroundFetcher;
import norterex.BackgroundRefresher;
import norterex.BlameCommand;
import norterex.Debug;
import norterex.BrowserLauncher;
import norterex.ThreadDumpTask;
import norterex.BuildInfo5;
import norterex.Bootloader;
import norterex.CheckoutTask3;
import norterex.ClientEnvironmentFactory;
import norterex.DetachedJoinTask;
import norterex.CommandExtension;
import norterex.CommandLineApp;
import norterex.CommandListener;
import norterex.CommandServer;
import norterex.CommitViewFactory;
import norterex.BlockSplit;
import norterex.Comparisons;
import norterex.CompareIcons;
import norterex.CompareImages;
import norterex.CompareSettingsImages;
import norterex.DeepGitImages;
import norterex.ConfigScope;
import norterex.CrashReportLogger;
import norterex.InvalidateHttpCredentialsCommand;
import norterex.GetCredentialsCommand;
import norterex.SshPipeHandler;
import norterex.DefaultBrowserLauncher;
import norterex.DefaultCommitMessage;
import norterex.DefaultPathConverter;
import norterex.ExitCommand;
import norterex.DialogParent;
import norterex.Dialogs;
import norterex.DisposeTracker;
import norterex.OpenFrameCommand;
import norterex.EnvParser;
import norterex.ExecException;
import norterex.FileUtils2;
import norterex.RangedProgressMonitor;
import norterex.GitExecutable;
import norterex.GitFlowConfig;
import norterex.GitSettings2;
import norterex.GitHubSettings;
import norterex.RepositoryEntry2;
import norterex.GitSvnRepository;
import norterex.GitSettings;
import norterex.HgCommand;
import norterex.CancelCallback;
import norterex.Configuration;
import norterex.HttpAuth;
import norterex.InstanceLock;
import norterex.LogWindowCommand;
import norterex.JavaVersionCheck;
import norterex.InstallationUpdater;
import norterex.LauncherUtils;
import norterex.LibraryPath;
import norterex.License;
import norterex.LicenseFile;
import norterex.LicenseManager;
import norterex.LicenseRequestFactory;
import norterex.ReviewLicense;
import norterex.LicenseStatus;
import norterex.Diagnostics;
import norterex.AbstractRowGroup;
import norterex.LogCommand;
import norterex.LogLevel;
import norterex.BugReporter;
import norterex.LogUtils;
import norterex.Logger2;
import norterex.LoggerFactory;
import norterex.MercurialCommand;
import norterex.Notification;
import norterex.NotificationManager;
import norterex.NotificationManagerImpl;
import norterex.ObjectFactory;
import norterex.DeepGitCommand;
import norterex.OpenTarget2;
import norterex.OperationTracker;
import norterex.PasswordStoreUi;
import norterex.PathConverter;
import norterex.PeriodicalRefresh;
import norterex.PingCommand;
import norterex.Platform2;
import norterex.FileSource;
import norterex.ProjectWindowTarget;
import norterex.ProgressMonitor;
import norterex.ProxyCredentials;
import norterex.PurchaseLink;
import norterex.RebaseInteractiveHandler;
import norterex.GitRepositoryHandle;
import norterex.ClientContext;
import norterex.ResourceTracker;
import norterex.NorteRexConfig;
import norterex.MergeType;
import norterex.SingleInstanceServer;
import norterex.ServiceException;
import norterex.SystemProps;
import norterex.TaskContext;
import norterex.Severity;
import norterex.Severity2;
import norterex.ShutdownHooks;
import norterex.SocketProtocol;
import norterex.SplashScreen;
import norterex.StoredCredentials;
import norterex.StreamLogSink;
import norterex.TextUtils;
import norterex.SubscriptionLicenseUpdater;
import norterex.SystemTray;
import norterex.SystemTrayFactory;
import norterex.DaemonTaskContext;
import norterex.TempFiles;
import norterex.ViewSettings;
import norterex.Themes;
import norterex.ThreadUtils;
import norterex.ToolBarStructure;
import norterex.TrialState;
import norterex.AttributeResult;
import norterex.TrustAllCerts;
import norterex.UiThread;
import norterex.UpdateCheckDialog;
import norterex.UpdateController;
import norterex.ActionMode;
import norterex.UpdateSettings;
import norterex.UpdateStrings;
import norterex.BuildInfo3;
import norterex.ProxyConnections;
import norterex.SvnUrl;
import norterex.PropertyRegistry;
import norterex.VmOptionsLoader;
import norterex.WtIndexSettings;

/**
 * Overrides the configureParser, runWithOptions and configureSettings hooks of CommandLineApp, and
 * passes the program name and raw arguments to it in the constructor.
 */
public final class NorteRexMain extends CommandLineApp {

  /**
   * Evaluated once, when the class is initialized; launch registers the macOS URL handler only
   * when this is true.
   */
  private static final boolean osxUrlHandler = new AboutSection().isEnabled();

  /**
   * Registers its own options in configureParser and gets the first chance to handle the parsed
   * options in runWithOptions; a true result ends the run there.
   */
  private final StatusCommand commandLineActions = new StatusCommand();
  /**
   * Consulted after commandLineActions, with the install layout and the working directory; a true
   * result also ends the run before any window is opened.
   */
  private final CommandExtension externalOpenHandler = new CommandExtension();

  /**
   * User directory taken from InstallLayout at construction; it is the root for the install layout
   * and, outside Linux, the place where older settings folders are searched.
   */
  private final File baseDir;

  /**
   * The option specs stay null until configureParser assigns them, so runWithOptions depends on
   * the parser having been configured first.
   */
  private OptionSpec cwdOption;
  private OptionSpec openOption;
  private OptionSpec logOption;
  private OptionSpec anchorCommitOption;
  private OptionSpec blameOption;
  private OptionSpec investigateOption;
  private OptionSpecBuilder writeDefaultThemeOption;

  /*
   * run state
   */
  private File workingDir;
  /**
   * Filled by initSettingsFiles from the vm-options loader; launch passes it to configureSettings
   * and startApplication hands it to UpdateManager through this.preferences, because a local
   * variable of the same name shadows it there.
   */
  private PropertyRegistry preferences;
  /**
   * Package-visible so other classes of the package can read the options file found by the loader
   * in runWithOptions.
   */
  File vmOptionsFile;

  public NorteRexMain(final String[] args) {
    super("norterex", args);

    // Runs before anything else, because later user messages, dialogs and the tray tooltip read
    // AppLocations.getSecondaryPath().
    AppLocations.initialize("NorteRex", "NorteRex", "support@vendor.example", "sales@vendor.example",
        "vendor", "vendor");

    // Computed once here and reused for the install layout and the settings migration.
    baseDir = InstallLayout.getUserDir();
  }

  @Override
  protected void configureParser(@NotNull final OptionParser parser) {
    // The base options are added first, so the options below are added to the same parser after
    // them.
    super.configureParser(parser);
    // Only an absolute path is kept; resolveCwd warns about a relative one and ignores it.
    cwdOption = parser.accepts("cwd", "relative paths are given relative to this absolute path").
        withRequiredArg().ofType(File.class);
    // The directory value is optional; without it resolveFileArgument falls back to --cwd, or
    // exits when that is also missing.
    openOption = parser.accepts("open", "open the given repository in the GUI").withOptionalArg().describedAs("directory");
    logOption = parser.accepts("log", "open the given repository in the log view").withOptionalArg().describedAs("directory");
    // Read for every kind of open request, so it is passed along whether the window is a project,
    // log, blame or DeepGit view.
    anchorCommitOption = parser.accepts("anchor-commit", "optional commit to open the log for").withRequiredArg().describedAs("commit");
    // The ":<linenumber>" suffix is not split here; the whole string goes through resolvePath and
    // on to the OpenRequest unchanged.
    blameOption =
        parser.accepts("blame", "open a blame for the given file (file may contain trailing :<linenumber>)").withOptionalArg().describedAs("file");
    investigateOption =
        parser.accepts("investigate", "open a DeepGit view for the given file (file may contain trailing :<linenumber>)").withOptionalArg().describedAs("file");
    // A plain flag without an argument; runWithOptions only checks whether it is present.
    writeDefaultThemeOption = parser.accepts("write-default-theme-file", "write the default theme file");

    // The extension options are added last, to the same parser, so they are parsed together with
    // the options above.
    commandLineActions.registerOptions(parser);
    externalOpenHandler.addOptions(parser);
  }

  @Override
  @SneakyThrows
  protected void runWithOptions(@NotNull final OptionSet options) {
    // The Java version check comes first, before any settings or log files are touched.
    checkJavaVersion("1.8");

    final InstallLayout installLayout = InstallLayout.create(BuildInfo5.getInstance().getVersion(), baseDir);

    // Reads the two named files through the install layout; its options file path is kept in
    // vmOptionsFile for later use.
    final VmOptionsLoader vmOptions = new VmOptionsLoader(installLayout, "norterex.properties", "norterex.vmoptions");
    vmOptionsFile = vmOptions.getOptionsFile();
    final ReviewLicense reviewLicense = ReviewLicense.create(installLayout.getDefaultDir(), BuildInfo5.getInstance());
    // Null when the settings folder already existed, FALSE when it was just created, or the
    // migration result on a portable install; startApplication uses it to set settingsUpgraded and
    // to decide on the auto-update prompt.
    final Boolean readSettings = initSettingsFiles(installLayout, vmOptions, reviewLicense);
    // Logging is configured from the bundled logger properties here, before the update and system
    // loggers below are fetched.
    logSystemInfo(installLayout);

    BuildInfo3.logStart(BuildInfo5.getInstance(), LoggerFactory.getLogger("norterex.update"), NorteRexUpdater.class.getName());
    TempFiles.setLogger(LoggerFactory.getLogger("norterex.system"));
    ThreadDumpTask.startIfEnabled(BuildInfo5.getInstance());

    if(isHelpRequested(options)) {
      buildThreadDump();
      return;
    }

    // Writes the light and dark theme templates into the settings folder under fixed names and
    // stops without starting the UI.
    if(options.has(writeDefaultThemeOption)) {
      exportThemeTemplate("norterex-light-theme.properties", new File(installLayout.getSettingsDir(), "own-light.theme"));
      exportThemeTemplate("norterex-dark-theme.properties", new File(installLayout.getSettingsDir(), "own-dark.theme"));
      return;
    }

    // Built before any settings are opened, so stored paths can use the ${norterex.*} and ~
    // placeholders.
    final PathConverter pathConverter = createPathVariables(installLayout);
    // Must come before the option checks below, since resolveFileArgument and resolvePath read
    // workingDir.
    resolveCwd(options);
    final String anchorCommit = (String) options.valueOf(anchorCommitOption);

    // The four window options are checked in a fixed order (open, log, blame, investigate); the
    // first one present wins and the others are ignored.
    if(options.has(openOption)) {
      final File dir = resolveFileArgument(openOption, options);
      launch(installLayout, reviewLicense, new OpenRequest(OpenTarget2.project, dir.getAbsolutePath(), anchorCommit), readSettings, pathConverter);
      return;
    }

    if(options.has(logOption)) {
      // Unlike the other options, --log without a value does not fall back to --cwd: the path
      // stays null and the log view opens without a repository path.
      final File dir = (String) options.valueOf(logOption) != null ? resolveFileArgument(logOption, options) : null;
      final String path = dir != null ? dir.getAbsolutePath() : null;
      launch(installLayout, reviewLicense, new OpenRequest(OpenTarget2.log, path, anchorCommit), readSettings, pathConverter);
      return;
    }

    if(options.has(blameOption)) {
      final File dir = resolveFileArgument(blameOption, options);
      launch(installLayout, reviewLicense, new OpenRequest(OpenTarget2.blame, dir.getAbsolutePath(), anchorCommit), readSettings, pathConverter);
      return;
    }

    if(options.has(investigateOption)) {
      final File dir = resolveFileArgument(investigateOption, options);
      launch(installLayout, reviewLicense, new OpenRequest(OpenTarget2.deepGit, dir.getAbsolutePath(), anchorCommit), readSettings, pathConverter);
      return;
    }

    final File settingsFile = new File(installLayout.getSettingsDir(), "settings.xml");
    // The settings are opened lazily, only if a command-line action asks the factory, and each
    // call opens them again with a fresh set of changed files.
    final ObjectFactory settingsFactory = () -> Preferences.open(settingsFile, pathConverter, installLayout, AppContext2.DEFAULT, new HashSet<>());

    // When a command-line action handles the options, no UI is created and the method returns.
    if(commandLineActions.execute(options, settingsFactory, workingDir)) {
      return;
    }

    if(externalOpenHandler.applyOptions(options, installLayout, workingDir)) {
      return;
    }

    // Only exactly one plain argument is used; with zero or several, for example "a b", the
    // project window opens with a null path.
    final List<?> other = options.nonOptionArguments();
    final String dir;
    if(other.size() == 1) {
      final String arg = (String) other.get(0);
      // On Linux a literal "%u" argument is treated as no argument at all.
      if(Platform2.isLinux() && "%u".equals(arg)) {
        dir = null;
      } else if(SvnUrl.isUrl(arg)) {
        dir = arg;
      } else {
        dir = resolvePath(arg).getAbsolutePath();
      }
    } else {
      dir = null;
    }
    launch(installLayout, reviewLicense, new OpenRequest(OpenTarget2.project, dir, anchorCommit), readSettings, pathConverter);
  }

  @Override
  protected void configureSettings(final PropertyRegistry preferences, final Display display) {
    super.configureSettings(preferences, display);

    // Sets the graph background to the row gap value and marks the old alternating-row key as
    // removed; launch calls this right after the display and styles exist.
    preferences.setIntValue("log.graph.background", AbstractRowGroup.rowGap);
    preferences.markRemoved("log.graph.alternatingRowBackgrounds");
  }

  /**
   * Always assigns workingDir, so it ends up null when --cwd is absent or relative; a relative
   * value only prints a warning to stderr.
   */
  private void resolveCwd(final OptionSet options) {
    File dir = null;
    if(options.has(cwdOption)) {
      final File file = (File) options.valueOf(cwdOption);
      if(file.isAbsolute()) {
        dir = file;
      } else {
        System.err.println("Warning: path '" + file.getPath() + "' given as argument for option --cwd is not absolute - will be ignored");
      }
    }
    workingDir = dir;
  }

  @NotNull
  private File resolveFileArgument(@NotNull final OptionSpec option, final OptionSet options) {
    final String dir = (String) options.valueOf(option);
    if(dir == null) {
      if(workingDir == null) {
        System.err.println("expected directory after the " + option.toString() + " command");
        System.exit(-1);
      }
      return workingDir;
    }

    return resolvePath(dir);
  }

  @NotNull
  private File resolvePath(@NotNull final String dir) {
    File file = new File(dir);

    if(!file.isAbsolute() && workingDir != null) {
      file = new File(workingDir, file.getPath());
      return file;
    }

    return file;
  }

  /**
   * Runs on the main thread, which becomes the UI thread: it creates the display, queues
   * startApplication on a DaemonTaskContext, then blocks in the event loop and exits with 0 once
   * the display is disposed.
   */
  private void launch(@NotNull final InstallLayout installLayout, @NotNull final ReviewLicense reviewLicense, @NotNull final OpenRequest request,
      @Nullable final Boolean readSettings, final PathConverter pathConverter) {
    final Logger2 systemLogger = LoggerFactory.getLogger("norterex.system");
    // The SWT temp path is set before createDisplay, since the display is created right after.
    setupSwtTempPath(installLayout, systemLogger);

    final Display display = createDisplay(installLayout, "norterex.handles", Debug.DEBUG_BUILD);
    Themes.createStyles(display);
    configureSettings(preferences, display);

    OpenRequest actualRequest = request;
    // On macOS a URL given at launch replaces the request path while keeping the target and anchor
    // commit. URLs arriving later are sent through sendOpenCommand to the single-instance server.
    // URLs that are not SVN URLs are only logged.
    if(Platform2.isMac() && osxUrlHandler) {
      systemLogger.info("registering URL handler");
      final String url = QOsxSwtExt.register((s) -> {
        LoggerFactory.getLogger("norterex.system").info("got URL: " + s);
        if(SvnUrl.isUrl(s)) {
          SingleInstanceServer.sendOpenCommand(new OpenRequest(OpenTarget2.project, s, null), installLayout);
        }
      }, display);
      if(url != null) {
        systemLogger.info("got URL: " + url);
        if(SvnUrl.isUrl(url)) {
          actualRequest = new OpenRequest(actualRequest.getTarget(), url, actualRequest.getAnchorCommit());
        }
      }
    }

    // The splash screen exists before any task runs; startApplication reports progress through it
    // and closes it through the progress range it hands to the open command.
    final ProgressMonitor splashScreen = SplashScreen.show(AboutSection2.getSplashImage(), display, 16);
    final TaskContext taskQueue = new DaemonTaskContext();

    SearchBox.initialize(display);
    initLookAndFeel(taskQueue);
    PasswordStoreUi.setResetHint("To reset or change the master password, use the\n'Authentication' page in the " + AppLocations.getSecondaryPath() + " preferences.");
    AboutSection2.initialize();

    // A Java 9 "9-internal" runtime version is refused with an error dialog: the event loop runs
    // only until the dialog disposes the display, and then the process exits with -1.
    if(JavaVersionCheck.isAtLeast("1.9")) {
      String version = JavaVersionCheck.getRuntimeVersion();
      final boolean dev9 = version != null && version.contains("9-internal");
      if(dev9) {
        final StringBuilder message = new StringBuilder();
        message.append(AppLocations.getSecondaryPath()).append(" ").append(BuildInfo5.getInstance().getVersion()).append(" is not supported on Java 9 preview builds.");
        message.append("\n\n");
        message.append("Please use Java 8 instead.");
        if(Platform2.isLinux()) {
          message.append(" (refer to readme-linux.txt for details)");
        }
        message.append(".");
        final MessageDialog alertDialog = MessageDialog.showError(AppLocations.getSecondaryPath(), "Unsupported Java version has been detected!", message.toString(), true, UiThread.getDisplay().getRootParent());
        alertDialog.setOkText("Exit");
        alertDialog.show((i) -> {
          UiThread.disposeDisplay();
        });
        UiThread.runEventLoop();
        System.exit(-1);
        return;
      }
    }

    startDeadlockDetector(display, systemLogger);

    BrowserLauncher.setInstance(new DefaultBrowserLauncher(taskQueue));

    // start the actual app
    final OpenRequest finalRequest = actualRequest;
    // Any exception from startApplication is reported, and then the display is disposed and the
    // process exits with -1 on the UI thread, which also ends the event loop below.
    taskQueue.execute(() -> {
      try {
        startApplication(installLayout, reviewLicense, finalRequest, display, readSettings, taskQueue, splashScreen, pathConverter);
      } catch(final Exception e) {
        UncaughtErrorReporter.report(e);

        UiThread.asyncExec(() -> {
          UiThread.disposeDisplay();
          System.exit(-1);
        });
      }
    });
    UiThread.runEventLoop();
    System.exit(0);
  }

  /**
   * Runs on a task thread, not the UI thread; UI work goes through UiThread.syncExec or asyncExec.
   * Splash progress advances from 1/10 to 7/10 as the stages finish, and several failure or
   * decline paths dispose the display and exit from here.
   */
  private void startApplication(@NotNull final InstallLayout installLayout, @NotNull final ReviewLicense reviewLicense, final OpenRequest request,
      @NotNull final Display display, @Nullable final Boolean readSettings, @NotNull final TaskContext taskQueue, final ProgressMonitor splashScreen,
      final PathConverter pathConverter) throws IOException {

    splashScreen.setText("Trying to find a running instance...");

    final File cwd = InstallationUpdater.getUpdaterDirectory();
    // The elevation check runs only when the updater directory reports that a check is pending.
    if(InstallationUpdater.consumeElevationCheck(cwd)) {
      checkElevation();
    }

    final File instanceLockFile = SingleInstanceServer.getLockFile(installLayout);
    final InstanceLock instanceLock = new InstanceLock(instanceLockFile);
    // In non-release builds, when the lock is taken and the "exitRunningInstance" property is true
    // (the default), the running instance is asked to exit, the method waits one second, and then
    // takes the lock with lock(true).
    boolean lockable = instanceLock.tryLock(true, false);
    if(!lockable && !Debug.isRelease()) {
      if(SystemProps.getBooleanProperty("exitRunningInstance", true)) {
        SingleInstanceServer.sendExit(installLayout);
        ThreadUtils.sleepSeconds(1.0);
        lockable = instanceLock.lock(true);
      }
    }
    splashScreen.setProgress(1L, 10L);

    // Without the lock, the request is forwarded to the running instance and this process exits
    // with 0. If forwarding fails, a second tryLock with the last argument true is attempted. When
    // that succeeds, startup continues as if the lock had been taken at first.
    if(!lockable) {
      splashScreen.setText("Trying to connect to running instance...");

      if(SingleInstanceServer.sendOpenCommand(request, installLayout)) {
        UiThread.disposeDisplay();
        System.exit(0);
        return;
      } else if(!instanceLock.tryLock(true, true)) {
        Dialogs.showErrorSync(AppLocations.getSecondaryPath(), "It seems that " + AppLocations.getSecondaryPath() + " is already running.",
            "Instead of running separate instances you can open multiple project windows in " + AppLocations.getSecondaryPath() + ".\n\n" +
                "If you are sure that no " + AppLocations.getSecondaryPath() + " instance is running any more " +
                "you should delete the lock file\n" + instanceLockFile.getAbsolutePath(),
            false, UiThread.getDisplay().getRootParent());
        UiThread.disposeDisplay();
        System.exit(-1);
        return;
      }
    }

    // Startup messages from here on go to the "norterex.startup" logger.
    final Logger2 log = LoggerFactory.getLogger("norterex.startup");

    splashScreen.setText("Setting up JNA...");
    extractJnaLibrary(installLayout.getSettingsDir(), log);
    splashScreen.setProgress(2L, 10L);

    splashScreen.setText("Setting up logging...");

    // The library setup below runs in this order after logging exists; an IOException from
    // createHgExtDir or the log setup leaves startApplication and ends the process through the
    // handler in launch.
    final CrashReportLogger crashLogger = initLogging(installLayout.getSettingsDir(), taskQueue);
    addLibraryPaths(installLayout);
    configureGit();
    createHgExtDir(installLayout);
    configureGitSshLogging(installLayout);
    configureSvn(installLayout);
    configureSsl();
    initDebugTools();

    final BlameStore commercialMode = BlameStore.create();

    splashScreen.setProgress(3L, 10L);
    splashScreen.setText("Loading settings...");
    // Collects the names of settings files that AppSettings2 had to change while loading;
    // showSettingsErrors turns them into notifications later.
    final HashSet changedSettingsFiles = new HashSet<>();
    final AppSettings2 startupLifecycle = new AppSettings2(changedSettingsFiles, installLayout, reviewLicense, pathConverter);

    // This local Preferences shadows the PropertyRegistry field of the same name; this.preferences
    // still refers to the field.
    final Preferences preferences = startupLifecycle.getSettings();
    BugReporter.setCrashReporter(preferences);

    // Set only once: TRUE only when readSettings is TRUE, so both null (existing folder) and FALSE
    // (new folder) give false.
    if(preferences.getSettingsUpgraded() == null) {
      preferences.setSettingsUpgraded(Boolean.TRUE.equals(readSettings));
    }

    UiThread.syncExec(() -> {
      final ViewSettings preferences2 = preferences.getUiSettings();
      // The theme is applied synchronously on the UI thread; the chosen theme name goes to
      // initUseDark only when the stored theme has changed since the last start, otherwise null is
      // passed.
      final String theme = applyTheme(display, preferences2.getTheme(), "norterex-light-theme.properties", "norterex-dark-theme.properties", "norterex-dark-default-theme.properties");
      preferences.getSettingsHolder().initUseDark(display, preferences2.consumeThemeChanged() ? theme : null);
      // The static image holders are filled here, on the UI thread, before the menus are built on
      // task threads; DeepGitImages needs CompareIcons.
      CompareIcons.loadIcons();
      CompareImages.loadImages();
      CompareSettingsImages.loadIcons();
      DeepGitImages.initImages();
    });

    // Runs before the notification manager exists, reading the user email from the Git global
    // config with a Mercurial fallback.
    loadUserIdentity(startupLifecycle, taskQueue);
    GitFlowConfig.setStrictCheck(preferences.getGitSettings().isUseSystemGitFlow());
    final NotificationManager registry = NotificationManagerImpl.create(startupLifecycle.getNotifications());
    checkLinuxGtk(registry);
    showSettingsErrors(registry, changedSettingsFiles);
    checkObsoleteSystemProperty(registry);

    splashScreen.setProgress(5L, 10L);
    // Watches the app bundle and temp folders for files with the "norterex-trigger-" prefix; the
    // ignored-directory filter reads the Git executable lazily, each time, from the current
    // settings.
    final FileMonitor actionHandler =
        FileMonitor.create(installLayout.getAppBundleDir(), TempFiles.getTempDir(), new IgnoredDirectoryFilterFactory(registry, () -> preferences.getGitSettings().getGitExe()),
            "norterex-trigger-", taskQueue);

    splashScreen.setText("Installing command server...");
    final CommandServer commandServer;
    try {
      // A null server is allowed: command registration is then skipped and UpdateManager gets port
      // -1; an IOException instead ends startup through failAndExit.
      commandServer = SingleInstanceServer.startServer(installLayout, taskQueue);
    } catch(final IOException e) {
      log.error(e);
      SocketProtocol.failAndExit();
      return;
    }

    // ExitCommand and PingCommand are registered as soon as the server runs, while ExitCommand
    // only gets the frame context later, once UpdateManager exists.
    final ExitCommand vmOptions = new ExitCommand();
    if(commandServer != null) {
      commandServer.register(vmOptions);
      commandServer.register(new PingCommand());
    }

    final UpdateSettings updatePolicy = preferences.getUpdateCheck();
    final BuildInfo5 buildInfo = BuildInfo5.getInstance();

    // The auto-update prompt is offered only when readSettings is TRUE, which happens only when
    // settings were migrated.
    if(Boolean.TRUE.equals(readSettings)) {
      checkAutoUpdatePreference(preferences);
    }

    scheduleStartupTasks(startupLifecycle, registry, taskQueue);

    final File oldInstallDir = InstallationUpdater.updaterDirFor(cwd);
    // The result is later passed to runWhenReady, which hands it to scheduleUpdateCheck.
    final Boolean updateSuccess = InstallationUpdater.cleanupUpdaterDirectory(new File(installLayout.getSettingsDir(), "updater-log.txt"), oldInstallDir);

    checkBetaExpiry();

    // The license server address can be overridden with the "licenseServerUrl" system property.
    final String orderUrl = SystemProps.getStringProperty("licenseServerUrl", "https://www.vendor.example/licenses?requestLicense&product=NorteRex");
    final SubscriptionLicenseUpdater serverLicenseData = new SubscriptionLicenseUpdater(orderUrl, reviewLicense, startupLifecycle.getSettings().getListSettings(), startupLifecycle.getSettings().getProxySettings(), taskQueue, new HttpAuth(startupLifecycle.getSettings().getCredentialStore(), null), new CommitViewFactory(
        reviewLicense, commercialMode), buildInfo, new PurchaseLink(reviewLicense, commercialMode));

    // setupLicense sets this on a first-run license setup; the ready action reads it to decide
    // whether to open the welcome page.
    final CancelCallback hostRequest = new CancelCallback();

    final AttributeResult warningsAndQuickInfo = setupLicense(installLayout, reviewLicense, serverLicenseData, startupLifecycle, taskQueue, hostRequest, commercialMode);
    final License status = reviewLicense.getLicense();

    // The third element of the license result is the settingsChanged flag that the setup wizard
    // may have set.
    commercialMode.init(status, preferences.getListSettings(), preferences.getGitSettings(), ((Boolean) warningsAndQuickInfo.getThird()).booleanValue());
    // The update check runs when the license is cancelled or in a debug build, and also either the
    // build carries a beta expiry or the last check is not recent while the mode is DOWNLOAD; the
    // check is marked and saved before it starts.
    if((status.isCancelled() || Debug.DEBUG_BUILD) && (buildInfo.getExpired() != null || !updatePolicy.isRecentlyChecked(buildInfo) && updatePolicy.getMode() == ActionMode.DOWNLOAD)) {
      updatePolicy.markChecked(buildInfo);
      startupLifecycle.saveSettings();
      splashScreen.setText("Checking for update...");
      runStartupChecks(installLayout, reviewLicense, taskQueue, preferences, commandServer, commercialMode);
    }

    // Only the first two license results, the purchase link and the quick status, are passed on.
    finishStartup(status, startupLifecycle, registry, new BlockSplit(warningsAndQuickInfo.getFirst(), warningsAndQuickInfo.getSecond()));

    startupLifecycle.applyToolsPath();
    startupLifecycle.saveAll();

    // Startup continues only when CommercialNagDialog.shouldShow returns true; otherwise the
    // display is disposed and the process exits with 0.
    if(!CommercialNagDialog.shouldShow(preferences)) {
      UiThread.disposeDisplay();
      System.exit(0);
    }

    // Stays empty unless this is macOS and "detect.env" is true (the default), in which case the
    // login shell environment fills it.
    final Map<String, String> environment = new HashMap<>();
    if(Platform2.isMac()) {
      if(SystemProps.getBooleanProperty("detect.env", true)) {
        splashScreen.setProgress(55L, 100L);
        splashScreen.setText("Determining shell environment...");
        captureShellEnvironment(environment, registry, taskQueue);
      }
    }

    log.info("License type is '" + TrialState.getLicenseType(preferences.getListSettings(), status) + "', Review=" + reviewLicense.isDistributedReviewsEnabled());

    splashScreen.setProgress(6L, 10L);

    // Receives this.preferences, the field, and not the local Preferences; -1 stands for the port
    // when no command server is running.
    final UpdateManager updateManager =
        new UpdateManager(installLayout, reviewLicense, serverLicenseData, (LicenseRequestFactory) warningsAndQuickInfo.getFirst(), this.preferences, startupLifecycle, registry,
            commandServer != null ? commandServer.getPort() : -1, environment, taskQueue, actionHandler, commercialMode, crashLogger, display);

    final GitSettings2 settingsRepository = preferences.getGitSettings();
    // Moves stored pull merge types into the per-repository config before any window opens.
    convertRootSettings(updateManager.getAppContext().getProjects(), settingsRepository, log);

    // The repository cache is saved only when the Git executable it records has changed.
    if(startupLifecycle.getRepositoryCache().updateGitExecutable(settingsRepository.getGitExe())) {
      startupLifecycle.saveRepositoryCache();
    }

    insertSettingEntry(startupLifecycle.getUiConfig().getGitProjectToolBar());
    checkRedundantGitHubCredentials(startupLifecycle, registry);
    checkGcAutoDetach(startupLifecycle, registry, log);
    checkBackgroundFetch(startupLifecycle, registry);
    // No notification is passed here, and the logging listener is used for command output.
    scheduleGitExecutableCheck(startupLifecycle, registry, taskQueue, CommandListener.logging, null, log);

    // The shutdown hook disposes the app through the update manager when the JVM stops.
    ShutdownHooks.addHook(new DeferredActionTask(this, "NorteRex app dispose", updateManager));

    splashScreen.setText("Creating tray icon...");
    // The macOS menu and the tray icon are both built synchronously on the UI thread before the
    // command server gets the commands that need UpdateManager.
    UiThread.syncExec(() -> {
      showStartupMessage(updateManager, display);
      showDialog(updateManager);
    });

    splashScreen.setProgress(7L, 10L);

    // These commands need UpdateManager, so they are added only now; LogWindowCommand is added
    // only when WtIndexSettings.enabled is true.
    if(commandServer != null) {
      vmOptions.setApp(updateManager.getFrameContext());
      commandServer.register(new SshPipeHandler(updateManager.getSshTransport()));
      commandServer.register(new GetCredentialsCommand(updateManager.getProxySettings()));
      commandServer.register(new GetHttpCredentialsCommand(updateManager.getProxySettings()));
      commandServer.register(new InvalidateHttpCredentialsCommand(updateManager.getProxySettings()));
      if(WtIndexSettings.enabled) {
        commandServer.register(new LogWindowCommand(updateManager.getRepositoryController()));
      }
      commandServer.register(new LogCommand(updateManager.getRepositoryController(), taskQueue));
      commandServer.register(new BlameCommand(updateManager.getRepositoryController(), taskQueue));
      commandServer.register(new DeepGitCommand(updateManager.getRepositoryController(), taskQueue));
      commandServer.register(new OpenFrameCommand(updateManager.getMainController()));
      commandServer.register(new RebaseInteractiveHandler());
    }

    // The action runs now, or is handed to the update result message when one is shown.
    runWhenReady(updateManager, () -> {

      OpenTarget2 target = request.getTarget();
      String path = request.getPath();
      boolean pathIsLog = target == OpenTarget2.log;
      // Only log, blame and DeepGit requests with a path go through openTarget with the remaining
      // splash range; project requests and requests without a path open through openUriChecked.
      if((pathIsLog || target == OpenTarget2.blame || target == OpenTarget2.deepGit) && path != null) {
        splashScreen.setText("Performing command...");
        if(!updateManager.getRepositoryController().openTarget(path, request, RangedProgressMonitor.scaledSubRange(splashScreen, 0L, 9L, 10L))) {
          // Fall back to open target and path
          updateManager.getRepositoryController().openUriChecked(path, pathIsLog);
          return;
        }
      } else {
        splashScreen.setText("Showing main window...");
        updateManager.getRepositoryController().openUriChecked(path, pathIsLog);
      }

      if(Platform2.isMac()) {
        UiThread.asyncExec(() -> {
          new DisplayTask(this, display, updateManager).install();
        });
      }

      // The welcome page opens only after a first-run license setup, and only when the configured
      // URL contains "://".
      if(hostRequest.get()) {
        final String url = SystemProps.getStringProperty("setupFinishedUrl", "http://www.vendor.example/norterex/welcome");
        if(url.contains("://")) {
          BrowserLauncher.openUrl(url);
        }
      }

      final ClientEnvironmentFactory clientEnvironmentFactory = new ClientEnvironmentFactory(updateManager.getMainPresenter(), true, UiThread.getDisplay().getRootParent());
      final OperationTracker operationTracker = updateManager.getKeyStore();
      final ClientContext repositoryDb = startupLifecycle.getRepositories();
      final FrameManager statusBar = updateManager.getFrameContext().getFrameManager();
      // The background refresher, fetcher, periodic refresh and memory monitor start only after
      // the main window is being shown.
      BackgroundRefresher.start(repositoryDb, startupLifecycle.getSettingsServices(), preferences.getActionSettings(), clientEnvironmentFactory, registry, actionHandler, operationTracker, statusBar, taskQueue);
      BackgroundFetcher.start(repositoryDb, startupLifecycle.getSettingsServices(), preferences.getActionSettings(), startupLifecycle.getPasswords(), clientEnvironmentFactory, operationTracker, () -> updateManager.getMainPresenter().createGlobals(true, UiThread.getDisplay().getRootParent()),
          registry, taskQueue);
      PeriodicalRefresh.start(repositoryDb, statusBar);
      MemoryMonitor.install(updateManager.getBackgroundTaskScheduler(), updateManager.getAppContext().getRepositories(), operationTracker, registry, statusBar, taskQueue);

    }, updateSuccess, UiThread.getDisplay().getRootParent());
  }

  /**
   * Linux only. A GTK version below 3.20, for example "3.18", gives a version notice; otherwise a
   * theme notice is raised when the theme from GTK_THEME, or from the SWT property when that is
   * unset, is missing or does not start with "Adwaita". An unknown GTK version skips the version
   * test and goes to the theme test.
   */
  private void checkLinuxGtk(NotificationManager notificationManager) {
    if(Platform2.isLinux()) {
      final String gtkVersion = System.getProperty("org.eclipse.swt.internal.gtk.version");
      if(gtkVersion != null && Comparisons.compareVersions(gtkVersion, "3.20") < 0) {
        notificationManager.onCreate(new Gtk3VersionWarning(this, "linux.gtkversion-" + gtkVersion, null, "Old GTK3 version detected.", Severity2.INFO, null, true, notificationManager, gtkVersion));
      } else {
        String gtkTheme = System.getenv("GTK_THEME");
        if(gtkTheme == null) {
          gtkTheme = System.getProperty("org.eclipse.swt.internal.gtk.theme");
        }
        if(gtkTheme == null || !gtkTheme.startsWith("Adwaita")) {
          notificationManager.onCreate(new Gtk3ThemeWarning(this, "linux.theme", null, "Unsupported GTK theme detected.", Severity2.INFO, null, true, notificationManager, gtkTheme, gtkVersion));
        }
      }
    }
  }

  /**
   * The "_" and "PWD" entries are dropped, so the shell's last command and working folder do not
   * leak into launched tools; when parsing fails an error notification is raised and the map stays
   * as it was.
   */
  private void captureShellEnvironment(Map environment, NotificationManager notificationManager, TaskContext taskQueue) {
    final Logger2 log = EnvParser.LOG;
    final EnvParser parser = new EnvParser(taskQueue);
    try {
      final Map<String, String> result = parser.parseEnvironment();
      result.remove("_");
      result.remove("PWD");

      environment.putAll(result);
    } catch(ExecException e) {
      log.error("failed to parse environment", e);
      notificationManager.onCreate(new EnvParseWarning(this, "env.parse", null, "The shell environment could not be parsed.", Severity2.ERROR, null, true, notificationManager));
      return;
    }

    log.info("Detected shell environment:");
    LogUtils.logEnvironmentVariables(log, LogLevel.INFO);
  }

  /**
   * A notice is raised only when both hold: some enabled, non-enterprise GitHub provider has no
   * OAuth token, and some stored HTTP password has a remote id containing "github.com", compared
   * in lower case.
   */
  private void checkRedundantGitHubCredentials(@NotNull AppSettings2 installLayout, @NotNull NotificationManager notificationManager) {
    boolean hasGitHub = false;
    final Set<Configuration> repositories = installLayout.getHostingProviders().getSettings();
    for(Configuration repository : repositories) {
      if(!(repository instanceof GitHubSettings)) {
        continue;
      }

      GitHubSettings setupEntry = (GitHubSettings) repository;
      if(setupEntry.getOAuthToken() != null) {
        continue;
      }
      if(!setupEntry.isEnabled() || setupEntry.isEnterprise()) {
        continue;
      }

      hasGitHub = true;
      break;
    }

    if(!hasGitHub) {
      return;
    }

    boolean hasCredentials = false;
    List<StoredCredentials> repositoryCredentials = installLayout.getCredentials().getHttpPasswords();
    for(StoredCredentials credentials : repositoryCredentials) {
      String url = credentials.getRemoteId();
      if(url == null) {
        continue;
      }
      url = url.toLowerCase();

      if(url.contains("github.com")) {
        hasCredentials = true;
      }
    }

    if(!hasCredentials) {
      return;
    }

    new GitHubOAuthWarning(this, "github", null, "Redundant GitHub credentials.", Severity2.INFO, null, true, notificationManager).refreshEnabled();
  }

  /**
   * "gc.autoDetach" counts as true when it is unset, matching Git's own default; the notice is
   * raised only in that case, and a config read error is logged and skips the check.
   */
  private void checkGcAutoDetach(@NotNull AppSettings2 installLayout, @NotNull NotificationManager notificationManager, @NotNull Logger2 log) {
    boolean isGcAutoDetach = true;
    try {
      Config userConfig = GitRepositoryHandle.loadGlobalConfig(GitExecutable.createFs(installLayout.getSettings().getGitSettings().getGitExe()));
      isGcAutoDetach = userConfig.getBoolean("gc", null, "autoDetach", true);
    } catch(IOException | ConfigInvalidException e) {
      log.error("error loading user config", e);
      return;
    }
    if(!isGcAutoDetach) {
      return;
    }

    new DisableGcWarning(this, "gc.autoDetach", null, "Possibly problematic Git GC configuration", Severity2.INFO, null, true, notificationManager,
        installLayout, log).refreshEnabled();
  }

  /**
   * No notice is raised when the action settings report isBare; otherwise the background-fetch
   * notice decides itself whether it is enabled.
   */
  private void checkBackgroundFetch(@NotNull AppSettings2 installLayout, @NotNull NotificationManager notificationManager) {
    final GitSettings repository = installLayout.getSettings().getActionSettings();
    if(repository.isBare()) {
      return;
    }

    new BlameFile(this, "settings.backgroundFetchOpen", null, "Background fetching is not enabled", Severity2.INFO, null, true, notificationManager, repository).refreshEnabled();
  }

  private void scheduleGitExecutableCheck(@NotNull AppSettings2 installLayout, @NotNull NotificationManager notificationManager, @NotNull TaskContext taskQueue, @Nullable CommandListener actionHandler,
      @Nullable Notification processRunner, @NotNull Logger2 log) {
    // Without a configured Git executable nothing is checked; otherwise the check runs later on
    // the task queue.
    File gitExecutable = installLayout.getSettings().getGitSettings().getGitExe();
    if(gitExecutable == null) {
      return;
    }
    taskQueue.execute(new GitExecutableCheckTask(this, gitExecutable, taskQueue, processRunner, notificationManager, log, actionHandler, installLayout));
  }

  /**
   * Windows only, and only while the prefixed "startup.elevationCheck" property is true (the
   * default). A missing SystemRoot variable leads to a warning and exit code 1.
   */
  private void checkElevation() {
    final String property = SystemProps.prefixed("startup.elevationCheck");

    if(!Platform2.isWindows() || !(SystemProps.getSystemBooleanProperty(property, true))) {
      return;
    }

    // check for %SystemRoot%
    final String systemRoot = System.getenv("SystemRoot");
    if(systemRoot == null) {
      Dialogs.showWarningSync("Start Up", "Could not determine %SystemRoot% environment variable.",
          AppLocations.getSecondaryPath() + " requires the system root to determine whether it's running elevated.", false, UiThread.getDisplay().getRootParent());
      System.exit(1);
    }
    final File rootDir = new File(systemRoot);

    // a file can only be created in the system root when running elevated
    final File file;
    try {
      file = FileUtils2.createTempFile("norterex", "tmp", rootDir);
    } catch(IOException e) {
      // elevation can't be determined, so the check is skipped
      return;
    }

    // The temp file could be created, so the process has elevated rights: the file is removed
    // again and the user is asked to restart, and the process exits with 1.
    if(file.exists()) {
      file.delete();

      Dialogs.showWarningSync("Start Up", AppLocations.getSecondaryPath() + " has been started with elevation.",
          AppLocations.getSecondaryPath() + " has detected that it's running in elevated mode " + "which is not expected, but may be the result of an upgrade. " +
              "Please restart " + AppLocations.getSecondaryPath() + " manually.", false, UiThread.getDisplay().getRootParent());
      System.exit(1);
    }
  }

  @Nullable
  private Boolean initSettingsFiles(final InstallLayout installLayout, final VmOptionsLoader vmOptions, final LicenseFile reviewLicense) {
    final File settingsDir = installLayout.getSettingsDir();
    reviewLicense.setBaseDirectory(settingsDir);
    Boolean readSettings = null;

    if(!settingsDir.isDirectory()) {
      if(!settingsDir.mkdirs()) {
        System.err.println("Could not find/create directory \"" + settingsDir.getAbsolutePath() + "\"!");
        System.exit(-1);
      }

      readSettings = Boolean.FALSE;
      copyFromDirs("accelerators.xml", installLayout);
      copyFromDirs("credentials.xml", installLayout);
      copyFromDirs("hostingProviders.xml", installLayout);
      copyFromDirs("repositories.xml", installLayout);
      copyFromDirs("settings.xml", installLayout);
      copyFromDirs("tools.xml", installLayout);
      copyFromDirs("ui-config.xml", installLayout);
      copyFromDirs("ui-settings.xml", installLayout);
      copyFromDirs("norterex.properties", installLayout);

      if(installLayout.isPortable()) {
        readSettings = migrateOldSettings(settingsDir, reviewLicense);
      }
      copyFromDirs("license", installLayout);
    }

    // The first load comes before the defaults replacement below; the second load, whose result is
    // kept, reads any files replaced in between.
    vmOptions.load();

    // A comma-separated list of file names, each trimmed and copied from the defaults folder over
    // the settings folder on every start, for example "tools.xml, ui-config.xml".
    final String settings = SystemProps.getStringProperty("startup.settingsToReplaceFromDefaults", null);
    if(settings != null) {
      for(final String _setting : TextUtils.splitWithDelimiters(settings, ", ", false)) {
        final String setting = _setting.trim();
        final File source = new File(installLayout.getDefaultDir(), setting);
        final File target = new File(installLayout.getSettingsDir(), setting);
        copyFile(source, target, true);
      }
    }

    preferences = vmOptions.load();
    // The default SSH user is set to the current OS user on every start.
    preferences.setStringValue("ssh.defaultUser", SystemProps.userName);

    return readSettings;
  }

  private void logSystemInfo(final InstallLayout installLayout) {
    redirectLogToFile(installLayout, "/norterex/logger.properties", null);
    final Logger2 log = LoggerFactory.getLogger("norterex.system");
    log.info(AppLocations.getSecondaryPath() + " version " + BuildInfo5.getInstance().getFullVersion());
    log.info(AppLocations.getSecondaryPath() + " running build " + BuildInfo5.getInstance().getBuildNumber());
    try {
      // The installed build can differ from the running build; a read failure is only logged as a
      // warning.
      final Integer installedBuild = Bootloader.readBuildInfoFromDir(Bootloader.getInstallationRoot()).getBuildNumber();
      log.info(AppLocations.getSecondaryPath() + " installed build " + installedBuild);
    } catch(final IOException e) {
      log.warn("Could not read installation build number", e);
    }
    log.info("SVNKit version " + Version.getVersionString());
    logGitVersion();
    log.info("application root: " + installLayout.getDataDir());
    log.info("defaults root   : " + installLayout.getDefaultDir());
    log.info("settings root   : " + installLayout.getSettingsDir());
    log.info(".app directory  : " + installLayout.getAppBundleDir());
    // HTTP connection logging is switched on only by the "httpUrlConnectionLogging" property.
    if(SystemProps.getBooleanProperty("httpUrlConnectionLogging", false)) {
      ProxyConnections.configureLogging();
    }
  }

  /**
   * Logs the version of the JGit library in use, as its jar states it.
   */
  private static void logGitVersion() {
    final String version = Config.class.getPackage().getImplementationVersion();
    LoggerFactory.getLogger("norterex.system").info("JGit version " + (version != null ? version : "unknown"));
  }

  /**
   * Bug reporting, set by Preferences.bugReportingEnabled, decides whether BugReporter gets a task
   * reporter and whether upload URLs are passed; when it is off both URLs are null.
   */
  private CrashReportLogger initLogging(final File settingsDir, final TaskContext settingsProcessor) throws FileNotFoundException {
    final ErrorReportHandler taskReporter = new ErrorReportHandler(this, settingsProcessor);

    final boolean assertionsEnabled = Preferences.bugReportingEnabled;

    BugReporter.initialize(settingsDir, assertionsEnabled ? taskReporter : null);

    // The crash logger is created on the UI thread; a missing build number is passed as 0.
    final CrashReportLogger crashLogger = (CrashReportLogger) UiThread.syncEvaluate(() -> {
      final BuildInfo5 buildInfo = BuildInfo5.getInstance();
      final Integer buildNumber = buildInfo.getBuildNumber();
      final String bugReportUrl = assertionsEnabled ? SystemProps.getStringProperty("bug.report.url", "https://www.vendor.example/api/bugreport/norterex") : null;
      final String crashReportUrl =
          assertionsEnabled ? SystemProps.getStringProperty("crash.report.url", "https://www.vendor.example/api/crashreport/norterex") : null;
      return CrashReportLogger.create(buildInfo.getProductId(), buildInfo.getFullVersion(), buildNumber != null ? buildNumber : 0,
          LoggerFactory.getRootLogger(), bugReportUrl, crashReportUrl, settingsProcessor, false);
    }, null);

    UiAction.setGlobalState(Severity.DEBUG);

    if(Debug.DEBUG_BUILD) {
      // Debug builds raise the model logger to DEBUG through a system property.
      System.setProperty("log4j.norterex.log.model", "DEBUG");
    }

    // Environment details are logged before the error reporter and the SSH library loggers are
    // installed.
    logEnvironment(LoggerFactory.getLogger("norterex.system"));
    UncaughtErrorReporter.install();
    installSshLogger();
    installJSchLogger();

    return crashLogger;
  }

  private void installJSchLogger() {
    // JSch log output is routed through the adapter into this application's logging.
    JSch.setLogger(new JSchLogAdapter(this));
  }

  private void installSshLogger() {
    // The Trilead SSH library logs only while its static enabled flag is set, so both static
    // fields are set here.
    Logger.enabled = true;
    Logger.logger = new TrileadLogAdapter(this);
  }

  /**
   * Skipped on macOS. Elsewhere the data folder and its lib and bin subfolders are added, and
   * non-release builds also add a source-tree lib folder.
   */
  private void addLibraryPaths(final InstallLayout installLayout) {
    if(Platform2.isMac()) {
      return;
    }

    final File dataDir = installLayout.getDataDir();

    final LibraryPath paths = LibraryPath.getInstance();
    paths.add(dataDir);
    paths.add(new File(dataDir, "lib"));
    paths.add(new File(dataDir, "bin"));
    if(!Debug.isRelease()) {
      paths.add(new File(dataDir, "src/base/components/file/lib"));
    }
  }

  /**
   * A maintenance-expired status with a renewal allowed opens the renewal dialog, and any other
   * terminal status opens the setup wizard. In both cases, a closed dialog or a status that is
   * still terminal afterwards disposes the display and exits with 1. The one-element array lets
   * the wizard report a settings change back to this method.
   */
  private AttributeResult setupLicense(final InstallLayout installLayout, final LicenseManager reviewLicense, final SubscriptionLicenseUpdater serverLicenseData,
      final AppSettings2 installLayout1, final TaskContext taskQueue, final CancelCallback hostRequest, final BlameStore commercialMode) {
    final Preferences preferences = installLayout1.getSettings();
    final TrialState trialSettings = preferences.getListSettings();
    final BuildInfo5 buildInfo = BuildInfo5.getInstance();

    final LicenseStatus quickAnswerLicenseStatus = resolveLicenseState(reviewLicense, serverLicenseData, trialSettings);

    final boolean[] settingsChanged = {false};

    if(quickAnswerLicenseStatus == LicenseStatus.MAINTENANCE_EXPIRED && trialSettings.canShowRenewal(buildInfo)) {
      if(!new LicenseRenewalDialog(this, reviewLicense, commercialMode, installLayout, preferences, buildInfo, serverLicenseData).open() || reviewLicense.updateLicense(trialSettings, true).isTerminal()) {
        UiThread.disposeDisplay();
        System.exit(1);
      }
    } else if(quickAnswerLicenseStatus.isTerminal()) {
      final boolean firstRun = trialSettings.isIncomplete();

      if(!new LicenseSetupWizard(this, reviewLicense, commercialMode, settingsChanged, firstRun, installLayout, preferences, installLayout1, taskQueue, buildInfo, serverLicenseData, quickAnswerLicenseStatus).open() || reviewLicense.updateLicense(trialSettings, true).isTerminal()) {
        UiThread.disposeDisplay();
        System.exit(1);
      }

      // Only a first run in a non-debug build asks for the welcome page, and the
      // "setup.showWelcomePage" property (default true) can turn it off.
      if(firstRun) {
        if(!Debug.DEBUG_BUILD) {
          hostRequest.set(SystemProps.getBooleanProperty("setup.showWelcomePage", true));
        }
      }
    }

    final PurchaseLink licenseData = new PurchaseLink(reviewLicense, commercialMode);
    // The Triple holds (PurchaseLink, LicenseStatus, Boolean). Callers cast getFirst to
    // LicenseRequestFactory and getSecond to LicenseStatus, so this order must match those casts.
    return new AttributeResult(licenseData, quickAnswerLicenseStatus, settingsChanged[0]);
  }

  @NotNull
  private LicenseStatus resolveLicenseState(LicenseManager license, SubscriptionLicenseUpdater licenseData, TrialState trial) {
    // A BLOCKED or EXPIRED status gets a second chance: the stored license bytes are written
    // again, and when writeLicense returns null the status is computed anew.
    LicenseStatus currentStatus = license.updateLicense(trial, true);
    if(currentStatus == LicenseStatus.BLOCKED || currentStatus == LicenseStatus.EXPIRED) {
      final byte[] licenseBytes = license.getLicenseBytes();
      if(licenseBytes != null && licenseData.writeLicense(licenseBytes, false) == null) {
        currentStatus = license.updateLicense(trial, true);
      }
    }

    return currentStatus;
  }

  private void finishStartup(final License license, final AppSettings2 installLayout,
      final NotificationManager notificationManager, final BlockSplit warningsAndQuickInfo) {
    // The casts rely on the order set in setupLicense: first the purchase link, second the license
    // status.
    final LicenseRequestFactory warnings = (LicenseRequestFactory) warningsAndQuickInfo.getFirst();
    final LicenseStatus quickInfo = (LicenseStatus) warningsAndQuickInfo.getSecond();
    final Preferences preferences = installLayout.getSettings();
    final TrialState trialSettings = preferences.getListSettings();

    final UpdateSettings updatePolicy = preferences.getUpdateCheck();
    // A cancelled license with update checks turned off has its update mode switched to DOWNLOAD.
    if(license.isCancelled() && updatePolicy.getMode() == ActionMode.NONE) {
      preferences.getUpdateCheck().setMode(ActionMode.DOWNLOAD);
    }

    setSystemProperties(license, trialSettings);
    showSupportExpiry(license, warnings, notificationManager);
    checkVersionExpiry(license, trialSettings, notificationManager);
    showFreeUpdatesExpired(BuildInfo5.getInstance(), quickInfo, warnings, notificationManager);
  }

  /**
   * Only non-commercial licenses that are not a commercial demo are checked. A hard expiry,
   * isExpired(true), shows the expiry message, which exits; a soft expiry, isExpired(false), only
   * adds a warning notice.
   */
  private void checkVersionExpiry(final License license, final TrialState trialSettings, final NotificationManager notificationManager) {
    if(license.isNonCommercial()) {
      if(!TrialState.isCommercialDemo(trialSettings, license)) {
        // check whether this version is still valid
        final BuildInfo5 buildInfo = BuildInfo5.getInstance();
        if(buildInfo.isExpired(true)) {
          showExpiryMessage("Version Expired", "This version of " + AppLocations.getSecondaryPath() + " has expired for non-commercial use.", "Please use the most recent version from www.vendor.example.",
              buildInfo.getDownloadUrl(), false);
        } else if(buildInfo.isExpired(false)) {
          new NonCommercialExpiryNotice(this, "too-old", null, "Please install the most recent version of " + AppLocations.getSecondaryPath() + ".", Severity2.WARNING, null,
              false, notificationManager, buildInfo).refreshEnabled();
        }
      }
    }
  }

  /**
   * macOS only; builds the application menu on the display, with a preferences action bound to the
   * root dialog parent.
   */
  private void showStartupMessage(UpdateManager updateManager, @NotNull Display display) {
    if(!Platform2.isMac()) {
      return;
    }

    final DialogParent shellProxy = UiThread.getDisplay().getRootParent();
    final PreferencesAction launcher = new PreferencesAction(updateManager.getActionHandler(), shellProxy);
    new RepositoryContextMenu(this, updateManager, shellProxy, launcher).installMenu(AppLocations.getSecondaryPath(), updateManager.getFrameContext().getFrameManager(), display);
  }

  private void showDialog(UpdateManager updateManager) {
    // The tray gets the action list from the update manager; a click shows the main view.
    final SystemTray tray = SystemTrayFactory.create(updateManager.getFrameContext().getFrameManager(), AboutSection2.getTrayImage(), null, updateManager.createActionList());
    tray.setToolTip(AppLocations.getSecondaryPath() + " " + BuildInfo5.getInstance().getVersion());
    tray.onClick(() -> updateManager.getRepositoryController().showMainView());
  }

  private void checkBetaExpiry() {
    // Null means the build has no beta expiry; otherwise the value becomes the fatal flag passed
    // to showExpiryMessage.
    final Boolean betaExpired = BuildInfo5.getInstance().getExpired();
    if(betaExpired != null) {
      showExpiryMessage("Beta Version Expired", "This beta version expired.", "Please download and install a new one or a release version.",
          "http://www.vendor.example/norterex/preview", betaExpired);
    }
  }

  /**
   * When the result message of a finished update is shown, the action is handed to it and neither
   * the update check nor the action runs here; otherwise the update check is scheduled first and
   * then the action runs at once.
   */
  private void runWhenReady(@NotNull UpdateManager updateManager, @NotNull Runnable action, @Nullable Boolean updateSuccess,
      @NotNull DialogParent shellProxy) {
    LauncherUtils checker = new LauncherUtils(updateManager.getSuppressionStore());
    boolean messageShown = checker.showUpdateResult(updateManager.getAppContext().getSettings().getLastUsedVersion(), action, BuildInfo5.getInstance(), shellProxy);
    if(messageShown) {
      return;
    }
    updateManager.scheduleUpdateCheck(updateSuccess);
    action.run();
  }

  private void showExpiryMessage(final String windowTitle, final String dialogTitle, final String dialogMessage, final String downloadPage,
      final boolean fatal) {
    // The one-element array lets the dialog report the user's choice back.
    final boolean[] downloadPageResponse = new boolean[1];

    new RepositoryTaskProvider(this, windowTitle, dialogTitle, downloadPage, fatal, dialogMessage,
        downloadPageResponse).getOption();

    // With fatal false the process always exits with -1; with fatal true it exits unless the
    // dialog set the flag in downloadPageResponse.
    if(!fatal || !downloadPageResponse[0]) {
      UiThread.disposeDisplay();
      System.exit(-1);
    }
  }

  private void configureGit() {
    final WindowCacheConfig config = new WindowCacheConfig();
    // The stream file threshold property is given in MiB and turned into bytes: a value of 50
    // gives 52,428,800.
    config.setStreamFileThreshold(new StreamFileThresholdProperty(this).getValue() * 1024 * 1024);
    if(!Debug.isRelease()) {
      // Non-release builds turn on JGit's open-pack debugging before the cache config is
      // installed.
      System.setProperty("jgit.debugOpenPacks", "true");
    }
    config.install();

    // Rename detection limits come from their own properties and are set as static values on
    // RenameFinder.
    RenameFinder.setFileSizeLimit(new SimilarityFileSizeLimitProperty(this).getValue());
    RenameFinder.setExactRenameMaxMatrixSize(new RenameMatrixSizeProperty(this).getValue());
  }

  /**
   * The hgext folder is deleted and created empty again on every start, and then registered as the
   * fallback Mercurial extension folder; a failed mkdir throws IOException.
   */
  private void createHgExtDir(final InstallLayout installLayout) throws IOException {
    final Logger2 log = LoggerFactory.getLogger("norterex.startup");
    final File file = new File(installLayout.getSettingsDir(), "hgext");
    if(file.exists()) {
      log.info("removing " + file + " recursively");
      FileUtils2.deleteRecursively(file);
    }
    if(!file.mkdir()) {
      throw new IOException("Could not create " + file);
    }
    log.info("create " + file);
    HgCommand.setFallbackExtensionDir(file);
  }

  /**
   * Uses user.email from the Git global config when it is set. Otherwise it tries Mercurial's
   * ui.username, taking the part between a single "<" and a single ">" in that order, so "Name
   * <addr>" gives "addr". Several brackets, brackets in the wrong order, or empty content leave
   * the email unset.
   */
  private void loadUserIdentity(final AppSettings2 installLayout, final TaskContext taskQueue) {
    final Logger2 log = LoggerFactory.getLogger("norterex.startup");
    try {
      final Config userConfig = GitRepositoryHandle.loadGlobalConfig(GitExecutable.createFs(installLayout.getSettings().getGitSettings().getGitExe()));
      final String emailAddress = userConfig.getString("user", null, "email");
      if(emailAddress != null) {
        AppLocations.setOptionalValue(emailAddress);
        return;
      }
    } catch(IOException | ConfigInvalidException e) {
      log.error("error loading user config", e);
    }

    final File dir = installLayout.getSettings().getHgSettings().getExe();
    if(dir != null) {
      final MercurialCommand mercurial = new MercurialCommand(dir, taskQueue);
      try {
        final String userName = mercurial.getConfig(null).getValue("ui", "username");

        if(userName != null) {
          int posStart = userName.indexOf('<');
          int posEnd = userName.indexOf('>');
          if(posStart >= 0 && posEnd >= 0) {
            if(userName.lastIndexOf('<') != posStart || userName.lastIndexOf('>') != posEnd) {
              return;
            }
            if(posStart > posEnd) {
              return;
            }

            final String emailAddress = TextUtils.trimToNull(userName.substring(posStart + 1, posEnd));
            if(emailAddress != null) {
              AppLocations.setOptionalValue(emailAddress);
            }
          }
        }
      } catch(final NorteRexException e) {
        log.error(e.getMessage(), e);
      }
    }
  }

  @SneakyThrows
  private void configureSvn(InstallLayout installLayout) {
    // "defaultConnectionLogging" takes precedence; when unset, "default-connection-logging" is
    // used, and that defaults to whether this is a debug build.
    final boolean writeLog =
        SystemProps.getBooleanProperty("defaultConnectionLogging", SystemProps.getBooleanProperty("default-connection-logging", Debug.DEBUG_BUILD));

    final Logger2 log = LoggerFactory.getLogger("norterex.svn");
    // When logging is on, SVN traffic goes to connection.log in the settings folder and is also
    // added as a DEBUG log sink.
    final PrintStream xmlLog = writeLog ? new PrintStream(new FileOutputStream(new File(installLayout.getSettingsDir(), "connection.log"))) : null;
    Diagnostics.setLogger(new LogSinkAdapter(this, log), xmlLog);

    if(xmlLog != null) {
      addLogSink(new StreamLogSink(xmlLog, Severity.DEBUG));
      xmlLog.flush();
    }

    // The list of HTTP auth methods is set only when the user has not already set
    // "svnkit.http.methods".
    if(SystemProps.getSystemProperty("svnkit.http.methods") == null) {
      System.setProperty("svnkit.http.methods", "Basic,NTLM,Digest,Negotiate");
    }

    if(!SystemProps.getBooleanProperty("debug.svn.skipCloneGeneratedFileCheck", false)) {
      DetachedJoinTask.disableGitIgnore();
    }

    final IHTTPConnectionFactory connectionFactory = IHTTPConnectionFactory.DEFAULT;

    // SVN over HTTP/WebDAV uses a connection factory that wraps the SVNKit default.
    DAVRepositoryFactory.setup(new ProxyHttpConnectionFactory(this, connectionFactory));

    // The large-file threshold is limited to 0 through Integer.MAX_VALUE and defaults to 131072
    // bytes (128 KiB).
    CheckoutTask3.setLargeFileThreshold(SystemProps.getIntProperty("svn.gitAttributesSizeThreshold", 0, Integer.MAX_VALUE, 128*1024));
    // The identity is the product id joined with the build date in milliseconds.
    GitSvnRepository.setIdentity(BuildInfo5.getInstance().getProductId() + "-" + BuildInfo5.getInstance().getBuildDate().getTime());
    DefaultCommitMessage.set(SystemProps.getStringProperty("svn.defaultCommitMessage", null));
  }

  private void configureSsl() {
    // Certificate checks are turned off globally only when "http.ssl.noVerify" is set to true.
    if(SystemProps.getBooleanProperty("http.ssl.noVerify", false)) {
      TrustAllCerts.installGlobally();
    }
  }

  private void configureGitSshLogging(InstallLayout installLayout) throws FileNotFoundException {
    final PrintStream sshLog;
    // Reads the same "defaultConnectionLogging" property as configureSvn, but defaults to false
    // here; when it is on, output goes to git-ssh.log and also into a DEBUG log sink.
    if(SystemProps.getBooleanProperty("defaultConnectionLogging", false)) {
      sshLog = new PrintStream(new FileOutputStream(new File(installLayout.getSettingsDir(), "git-ssh.log")));
    } else {
      sshLog = null;
    }
    TransportLog.setOutput(sshLog);

    if(sshLog != null) {
      addLogSink(new StreamLogSink(sshLog, Severity.DEBUG));
      sshLog.flush();
    }
  }

  private void initDebugTools() {
    // Resource and dispose tracking run only in debug builds.
    if(Debug.DEBUG_BUILD) {
      ResourceTracker.install();
      DisposeTracker.install();
    }
  }

  private boolean migrateOldSettings(final File settingsDir, final LicenseFile traceLogger) {
    // Outside Linux this folder is the user dir; on Linux it becomes ~/.norterex, and the older
    // versions are also searched there. Versions 6 and later migrate norterex.properties, while 5
    // and earlier keep the new defaults.
    File oldSettingsDir = baseDir;
    // On Linux the older settings are looked for under ~/.norterex, starting with 18.2. Elsewhere
    // the user dir is searched. The first existing directory, newest first, wins because of
    // short-circuit ||.
    if(Platform2.isLinux()) {
      oldSettingsDir = new File(SystemProps.userHome, ".norterex");
      if(migrateSettingsFrom(new File(oldSettingsDir, "18.2"), settingsDir, true, traceLogger)) {
        return true;
      }
    }
    return migrateSettingsFrom(new File(oldSettingsDir, "18.1"), settingsDir, true, traceLogger) ||
        migrateSettingsFrom(new File(oldSettingsDir, "17.1"), settingsDir, true, traceLogger) ||
        migrateSettingsFrom(new File(oldSettingsDir, "17"), settingsDir, true, traceLogger) ||
        migrateSettingsFrom(new File(oldSettingsDir, "8.1"), settingsDir, true, traceLogger) ||
        migrateSettingsFrom(new File(oldSettingsDir, "8"), settingsDir, true, traceLogger) ||
        migrateSettingsFrom(new File(oldSettingsDir, "7.2"), settingsDir, true, traceLogger) ||
        migrateSettingsFrom(new File(oldSettingsDir, "7.1"), settingsDir, true, traceLogger) ||
        migrateSettingsFrom(new File(oldSettingsDir, "7"), settingsDir, true, traceLogger) ||
        migrateSettingsFrom(new File(oldSettingsDir, "6.5"), settingsDir, true, traceLogger) ||
        migrateSettingsFrom(new File(oldSettingsDir, "6"), settingsDir, true, traceLogger) ||
        migrateSettingsFrom(new File(oldSettingsDir, "5"), settingsDir, false, traceLogger) ||
        migrateSettingsFrom(new File(oldSettingsDir, "4.6"), settingsDir, false, traceLogger) ||
        migrateSettingsFrom(new File(oldSettingsDir, "4.5"), settingsDir, false, traceLogger) ||
        migrateSettingsFrom(new File(oldSettingsDir, "4"), settingsDir, false, traceLogger) ||
        migrateSettingsFrom(new File(oldSettingsDir, "3"), settingsDir, false, traceLogger);
  }

  /**
   * Returns true once the source folder exists, even when some of the named files are absent in
   * it, so the first existing version folder stops the search.
   */
  private boolean migrateSettingsFrom(final File fromDir, final File toDir, final boolean migrateProperties,
      final LicenseFile traceLogger) {
    if(!fromDir.isDirectory()) {
      return false;
    }

    copyNamedFile("passwords", fromDir, toDir);

    if(migrateProperties) {
      copyNamedFile("norterex.properties", fromDir, toDir);
    }
    copyNamedFile("my-words.dic", fromDir, toDir);
    copyNamedFile("bugtracker-settings.xml", fromDir, toDir);
    // A file under the alternate name is copied only when the target file does not exist yet, so
    // the copy from the line above takes precedence.
    copyIfMissing(new File(fromDir, "bucktracker-settings.xml"), new File(toDir, "bugtracker-settings.xml"));
    copyNamedFile("accelerators.xml", fromDir, toDir);
    copyNamedFile("confirmations.xml", fromDir, toDir);
    copyNamedFile("credentials.xml", fromDir, toDir);
    copyNamedFile("hostingProviders.xml", fromDir, toDir);
    copyNamedFile("notifications.xml", fromDir, toDir);
    copyNamedFile("projects.xml", fromDir, toDir);
    copyNamedFile("repositories.xml", fromDir, toDir);
    copyNamedFile("repository-cache.xml", fromDir, toDir);
    copyNamedFile("settings.xml", fromDir, toDir);
    copyNamedFile("tools.xml", fromDir, toDir);
    copyNamedFile("ui-config.xml", fromDir, toDir);
    copyNamedFile("ui-settings.xml", fromDir, toDir);
    migrateLicense(fromDir, traceLogger);
    return true;
  }

  private void migrateLicense(final File fromDir, final LicenseFile traceLogger) {
    try {
      final File license = new File(fromDir, "license");
      // Only a license that passes verification is imported; IO and service errors are ignored, so
      // migration still counts as done.
      if(traceLogger.verify(license)) {
        traceLogger.importFile(license);
      }
    } catch(IOException | ServiceException e) {
      // ignore
    }
  }

  private void scheduleStartupTasks(final AppSettings2 installLayout, final NotificationManager notificationManager, final TaskContext taskQueue) {
    final Preferences preferences = installLayout.getSettings();
    // Temp-folder cleanup runs later on the task queue.
    taskQueue.execute(new TempDirCleanupTask(this, preferences, taskQueue, notificationManager, installLayout));
  }

  /**
   * Asks only when update checks are off and the update controller is enabled; a confirmed dialog
   * switches the mode to DOWNLOAD.
   */
  private static void checkAutoUpdatePreference(@NotNull final Preferences preferences) {
    if(preferences.getUpdateCheck().getMode() != ActionMode.NONE) {
      return;
    }
    if(!UpdateController.enabled) {
      return;
    }

    final String dialogTitle = UpdateStrings.checkNewVersionTitle();
    final String dialogMessage = "Do you want to check for new versions automatically?";
    final String buttonLabel = "Enable";
    final String messageText = "The automatic check for updates has been disabled in the Preferences, probably done with an older version.";
    final boolean result = Dialogs.confirm(dialogTitle, dialogMessage, messageText, buttonLabel, false, UiThread.getDisplay().getRootParent());
    if(!result) {
      return;
    }
    preferences.getUpdateCheck().setMode(ActionMode.DOWNLOAD);
  }

  private static void runStartupChecks(@NotNull final InstallLayout installDir, @NotNull final LicenseManager reviewLicense,
      @NotNull final TaskContext taskQueue, @NotNull final Preferences preferences, @Nullable final CommandServer commandServer,
      @NotNull final BlameStore commercialMode) {

    final ProxyCredentials password = ProxyCredentials.NONE;
    final DialogParent shellProxy = UiThread.getDisplay().getRootParent();

    // Continues only when the license re-evaluates to VALID or is cancelled; any other state skips
    // the update check.
    if(reviewLicense.updateLicense(preferences.getListSettings(), true) != LicenseStatus.VALID && !reviewLicense.getLicense().isCancelled()) {
      return;
    }

    final License license = reviewLicense.getLicense();

    final UpdateCheckDialog versionCheck =
        UpdateCheckDialog.create(UpdateManager.createUpdateInfo(license, preferences, commercialMode), password, UpdateManager.createSession(installDir, commandServer != null ? commandServer.getPort() : -1, null),
            new UpgradeChecker(license, taskQueue, shellProxy), taskQueue, shellProxy);
    // A null dialog means there is nothing to check; otherwise the check runs on its own task.
    if(versionCheck == null) {
      return;
    }
    new UpdateCheckTask(versionCheck).start();
  }

  /**
   * ${norterex.install} and ${norterex.settings} are always mapped, ${norterex.app} only when an
   * app bundle folder exists, and ~ maps to the user home.
   */
  private static PathConverter createPathVariables(final InstallLayout installDir) {
    final DefaultPathConverter pathVariables = new DefaultPathConverter();

    pathVariables.setMapping("${norterex.install}", installDir.getDataDir());
    pathVariables.setMapping("${norterex.settings}", installDir.getSettingsDir());

    final File appDir = installDir.getAppBundleDir();
    if(appDir != null) {
      pathVariables.setMapping("${norterex.app}", appDir);
    }

    pathVariables.setMapping("~", SystemProps.userHome);
    return pathVariables;
  }

  /**
   * For repository projects only, each root with a stored merge type gets pull.rebase written to
   * its local config: true for REBASE, false for any other type. Roots without a merge type are
   * skipped, and a failure on one root is logged and the loop goes on.
   */
  private static void convertRootSettings(final ProjectStore projectRegistry, final GitSettings2 settingsProcessor, final Logger2 log) {
    final FS fs = GitExecutable.createFs(settingsProcessor.getGitExe());

    for(FileSource project : (List<FileSource>) projectRegistry.getProjects()) {
      if(!(project instanceof RepositoryEntry2)) {
        continue;
      }

      for(File root : (Iterable<File>) project.getFiles()) {
        MergeType mode = projectRegistry.initTree().getRootSettings(root).getPullSettings().getMergeType();
        if(mode == null) {
          continue;
        }

        try {
          final NorteRexConfig converter = NorteRexConfig.open(root, fs);
          converter.setPullRebase(mode == MergeType.REBASE, ConfigScope.LOCAL);
          log.info("Converting root settings for " + root + " to .git/norterex.config");
          converter.save();
        } catch(final NorteRexException e) {
          log.warn(e.getMessage());
        }
      }
    }
  }

  private static void logEnvironment(final Logger2 logger) {
    LogUtils.logSystemProperties(logger, LogLevel.INFO);
    logger.info("Environment variables:");
    LogUtils.logEnvironmentVariables(logger, LogLevel.INFO);

    LogUtils.logClassPath(NorteRexMain.class.getClassLoader(), logger, LogLevel.INFO);

    final Runtime runtime = Runtime.getRuntime();
    // Memory is given in MiB: 2147483648 bytes are logged as "2048m".
    logger.info("Max memory: " + runtime.maxMemory() / (1024 * 1024) + "m");
    logger.info("Max processors: " + runtime.availableProcessors());

    LogUtils.logJvmInfo(logger, LogLevel.INFO);
  }

  /**
   * Package-level static, so other classes can queue a TempDirWiper with the given migrations.
   */
  static void scheduleMigration(List migrations, TaskContext taskQueue, Preferences preferences) {
    taskQueue.execute(new TempDirWiper(migrations, preferences));
  }

  /**
   * Example: with preferences at index 3 and no repository-settings entry, the entry is inserted
   * at 4; if it already exists anywhere, or if there is no preferences entry, the toolbar is left
   * as it is.
   */
  private static void insertSettingEntry(ToolBarStructure toolbar) {
    // adds the settings entry right after the preferences entry, if it is missing
    int idx = toolbar.indexOfAction(ActionIds.preferences);
    if(idx < 0) {
      return;
    }
    int idx2 = toolbar.indexOfAction(ActionIds.repositorySettings);
    if(idx2 < 0) {
      toolbar.addAction(idx + 1, ActionIds.repositorySettings);
    }
  }

  /**
   * A warning is raised only when the prefixed "core.push.recurseSubmodules" system property is
   * set at all, whatever its value.
   */
  private static void checkObsoleteSystemProperty(NotificationManager notificationManager) {
    final String key = SystemProps.prefixed("core.push.recurseSubmodules");
    if(SystemProps.getSystemProperty(key) == null) {
      return;
    }
    new SubmodulePushWarning("obsolete-system-property-" + key, null, "System property '" + key + "' is not supported anymore.", Severity2.WARNING, null, true,
        notificationManager).refreshEnabled();
  }

  /**
   * Static entry point that forwards to the private scheduleGitExecutableCheck of the given
   * instance, so code outside this class can schedule the check again.
   */
  static void access$100(NorteRexMain main, AppSettings2 installLayout, NotificationManager notificationManager, TaskContext taskQueue,
      CommandListener actionHandler, Notification processRunner, Logger2 log) {
    main.scheduleGitExecutableCheck(installLayout, notificationManager, taskQueue, actionHandler, processRunner, log);
  }
}
