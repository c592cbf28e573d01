/*
 * Drives the updater process. runUpdate parses the command line, redirects logging into the
 * updater directory, consumes the handle file, creates the SWT display and update window, then
 * runs the update in a background task while the calling thread runs the event loop. The
 * background task waits for the running application to release its instance lock, calls the
 * prepare hook once, offers a retry dialog after every 30 failed attempts, and then hands an
 * UpdateInstallTask to the window. Subclasses supply the icon, the lock location and the two
 * hooks.
 */
package norterex;

import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFileAttributes;
import java.util.Arrays;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Runs the update process.
 */
public abstract class Updater {

    private final AppContext app;

    public abstract @NotNull Image getIcon();

    /**
     * Returns the location whose lock tells whether the application is running.
     */
    protected abstract File resolveAppDir(InstallLayout installLayout);

    /**
     * Called while another instance still holds the application lock.
     */
    protected abstract void prepare(InstallLayout installLayout);

    /**
     * Called after the display has been created.
     */
    protected abstract void onBeforeUpdate();

    protected Updater(@NotNull AppContext app) {
        this.app = app;
    }

    /**
     * Expects the install file, target build, handle file and settings dir, plus an optional fifth
     * path; any other count exits with 20. Failures before the try block, such as a non-numeric
     * build in parseInt, escape the method.
     */
    @SneakyThrows
    public void runUpdate(String[] args) {
        if (args.length < 4 || args.length > 5) {
            System.err.println("Invalid arguments: " + Arrays.asList(args));
            System.exit(20);
        }

        File installFile = new File(args[0]);
        int targetBuild = Integer.parseInt(args[1]);
        File handleFile = new File(args[2]);
        File settingsDir = new File(args[3]);

        if (args.length >= 5) {
            // The optional fifth argument names a file that is deleted at startup.
            FileUtils2.deleteFile(new File(args[4]));
        }

        BuildInfo3.logStart(app, LoggerFactory.getLogger("norterex.update"), "?");

        InstallLayout installLayout = InstallLayout.create(app.getDataDirName(), settingsDir);

        final File updaterDir = InstallationUpdater.updaterDirFor(settingsDir);
        InstallLayout updaterLayout = InstallLayout.forInstallation(updaterDir, updaterDir, settingsDir);

        File logFile = new File(updaterDir, "sy-log.txt");
        System.setProperty("syupdater.root", updaterDir.getAbsolutePath());
        AppBootstrap.redirectLogToFile(updaterLayout, "/miratra/sy-updater.logger.properties", new File(updaterDir, "sy-log.txt"));

        Logger2 log = LoggerFactory.getLogger("updater");

        log.info("\"" + installFile + "\" " + targetBuild + " \"" + handleFile + "\" \"" + settingsDir + "\"");
        LogUtils.logHeader(log, LogLevel.INFO);
        log.info("Environment variables:");
        LogUtils.logEnvironmentVariables(log, LogLevel.INFO);

        TaskContext taskContext;
        try {
            // The handle file must be deletable; if deleting fails because it is missing or
            // locked, and updater.ignoreHandle (defaulting to whether the debug menu is on) is
            // false, a failure file is written and the method returns without creating a display.
            if (!handleFile.delete() && !SystemProps.getBooleanProperty("updater.ignoreHandle", Debug.isDebugMenuEnabled())) {
                log.error("Handle file '" + handleFile + "' could not be found or deleted.");
                InstallationUpdater.writeFailureFile("handle file could not be found/deleted", updaterDir, null);
                return;
            }

            taskContext = new DaemonTaskContext();

            AppBootstrap.setupSwtTempPath(updaterLayout, log);
            Display display = AppBootstrap.createDisplay(updaterLayout, "norterex.handlers", false);
            AppBootstrap.initLookAndFeel(taskContext);
            // onBeforeUpdate runs after the display and look and feel are set up, as its contract
            // states.
            onBeforeUpdate();

            log.info("Updater Root: " + updaterLayout.getDataDir());
            log.info("Application Root: " + installLayout.getDataDir());
            log.info("Settings: " + installLayout.getSettingsDir());
            log.info("Installation: " + installFile);
            log.info("Target Build: " + targetBuild);
            log.info("Source Build: " + BuildInfo3.getBuild());
            log.info("Source Major Version: " + BuildInfo3.getMajorVersion());
            LogUtils.logHeader(log, LogLevel.INFO);
            log.info("Environment variables:");
            LogUtils.logEnvironmentVariables(log, LogLevel.INFO);
            LogUtils.logClassPath(InstallationUpdater.class.getClassLoader(), log, LogLevel.INFO);
            LogUtils.logFooter(log, LogLevel.INFO);

            // The window is built on this thread, which later runs the event loop, so it acts as
            // the UI thread.
            final UpdateWindow window = new UpdateWindow(taskContext, display, this);

            taskContext.execute(() -> {
                fixOwnership(updaterDir, log);

                File appDir = resolveAppDir(installLayout);
                InstanceLock lock = new InstanceLock(appDir);
                // Getting the lock means no instance holds it; outside debug builds that is a
                // failure, since the update needs a running instance, while debug builds carry on
                // holding the lock.
                boolean locked = lock.tryLock(true);
                if (locked && !Debug.DEBUG_BUILD) {
                    InstallationUpdater.writeFailureFile("could not detect running instance", updaterDir, null);
                    window.showFatalError("Update failed", "Could not detect running " + AppLocations.getPrimaryPath() + " instance.", "There should be a running instance using settings at '" + installLayout.getSettingsDir() + "'.");
                    return;
                }

                if (!locked) {
                    // prepare runs as its own task, so the polling below does not wait for it.
                    taskContext.execute(() -> prepare(installLayout));

                    // Polls once per second. After 30 straight failures it logs, writes a failure
                    // file with the report count (first "retry #0"), and calls logAndExit, which
                    // exits or returns on retry; the counter then resets and polling resumes.
                    int tryCount = 0;
                    int fatalCount = 0;
                    while (!lock.tryLock(true)) {
                        tryCount++;
                        if (tryCount >= 30) {
                            tryCount = 0;
                            log.error("Could not obtain application lock.");
                            InstallationUpdater.writeFailureFile("could not obtain application lock (retry #" + fatalCount + ")", updaterDir, null);
                            fatalCount++;

                            window.logAndExit("Could not exit " + AppLocations.getPrimaryPath() + " automatically.",
                                "If " + AppLocations.getPrimaryPath() + " is still running, please exit it manually and click Retry.\n\n" +
                                "Note: Anti-viral tools or firewalls might block communication between this updater-process and " + AppLocations.getPrimaryPath() + "; you may also try to adjust the configuration of these tools.\n\n" +
                                "If the problem persists, please contact " + AppLocations.getTertiaryPath() + ".");
                            // Skips the sleep so that, after a retry, the lock is tried again at
                            // once.
                            continue;
                        }

                        ThreadUtils.sleepSeconds(1.0d);
                    }
                }

                // The held lock goes to the install task together with the window's step
                // callbacks.
                window.runTask(new UpdateInstallTask(installFile, targetBuild, lock, logFile, updaterDir, window.createStepCallbacks(), taskContext));
            });

            // Blocks until the event loop ends, then exits with 0; any Throwable during setup is
            // only logged and the method returns.
            UiThread.runEventLoop();
            System.exit(0);
        } catch (Throwable e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Skipped on Windows; elsewhere the owner and group of the location this class was loaded from
     * are applied to the updater directory with the recursive flag set, and an IOException is
     * logged rather than thrown.
     */
    private void fixOwnership(@NotNull File updaterDir, @NotNull Logger2 logger) {
        if (Platform2.isWindows()) {
            return;
        }

        try {
            File appRoot = ClassUtils.getClassLocation(getClass());
            if (appRoot != null) {
                PosixFileAttributes posixAttributes = Files.readAttributes(appRoot.toPath(), PosixFileAttributes.class);
                InstallationUpdater.setOwnership(updaterDir, posixAttributes.owner(), posixAttributes.group(), true);
            } else {
                logger.info("Could not determine class source.");
            }
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
    }
}
