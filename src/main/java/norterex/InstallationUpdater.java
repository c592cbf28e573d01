/*
 * Prepares and launches a separate updater process that rewrites an installation, and later cleans
 * up the work directory that process leaves behind. startUpdate and createUpdateTask run
 * updateInstallation inside a progress dialog. doUpdate then checks the installation and stages a
 * class path, an optional private JRE, and handle, failure and semaphore files in an updater work
 * directory, then hands them to the platform launcher picked in the constructor. Files whose names
 * start with sy- form a protocol with the updater: a sy-failed marker written at the start is
 * swapped for sy-success by markSuccess, and sy-failure- files carry error reports.
 * cleanupUpdaterDirectory later reads those markers, forwards the reports, copies the updater log
 * and deletes the rest.
 */
package norterex;

import lombok.SneakyThrows;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.GroupPrincipal;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.UserPrincipal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Controls updater processes which may need elevated permissions.
 */
public class InstallationUpdater {

    /**
     * Dialog title used by createUpdateTask, both for its progress dialog and for the error
     * dialogs it builds.
     */
    public static final String title = AppLocations.getSecondaryPath() + " Installation Update";
    /**
     * Lower-cased primary path plus "-updater"; cleanupUpdaterDirectory deletes any file whose
     * name starts with this prefix.
     */
    public static final String updaterName = AppLocations.getPrimaryPath().toLowerCase() + "-updater";

    /**
     * Runs the progress dialogs and the background launch thread in doUpdate; it is also handed to
     * extractJre.
     */
    private final TaskContext taskRunner;
    /**
     * Chosen once per instance from the running platform and used for every JRE, icon, script and
     * launch step in doUpdate.
     */
    private final PlatformLauncher platformInstaller;

    /**
     * Defaults to true on debug builds. When true, startProcess shows an ExecConfirmation before
     * each process starts, and the launch thread in doUpdate sleeps an hour instead of five
     * seconds before releasing its gate.
     */
    private static final boolean confirmBeforeExec = SystemProps.getBooleanProperty("installation.showConfirmationBeforeExec", Debug.DEBUG_BUILD);

    /**
     * Picks the launcher by platform: Windows gets ElevatedLauncher, Mac gets MacLauncher, and
     * every other platform falls through to LinuxLauncher.
     */
    public InstallationUpdater(@NotNull TaskContext taskRunner) {
        this.taskRunner = taskRunner;

        if (Platform2.isWindows()) {
            this.platformInstaller = new ElevatedLauncher();
        } else if (Platform2.isMac()) {
            this.platformInstaller = new MacLauncher();
        } else {
            this.platformInstaller = new LinuxLauncher();
        }
    }

    /**
     * Cleans up the updater directory after an update and copies the updater log.
     *
     * @param logFile    the file the updater log is copied to
     * @param updaterDir the updater directory
     * @return {@code true} if the update succeeded, {@code false} if it failed, {@code null} if unknown
     */
    @Nullable
    public static Boolean cleanupUpdaterDirectory(File logFile, File updaterDir) {
        // Returns null without touching anything when the updater directory is missing or is not a
        // directory.
        if (!updaterDir.isDirectory())
            return null;
        // Failure reports are read and sent first, because the generic sy- branch below would
        // otherwise delete the sy-failure- files before they are reported.
        processFailureFiles(updaterDir);
        // Stays null if neither marker is found. A sy-failed file always forces FALSE, while
        // sy-success only sets TRUE if nothing is set yet, so failure wins in either listing
        // order.
        Boolean success = null;
        for (File file : FileUtils2.listChildren(updaterDir)) {
            String name = file.getName();
            // With the post-decrement check below, a file that keeps failing is retried after up
            // to eleven one-second waits before the error is only logged.
            int retries = 10;
            // Each pass redoes the whole branch for the file, so a copy that succeeded before a
            // failed delete is copied again on retry.
            while (true) {
                try {
                    if (file.isDirectory()) {
                        if (name.startsWith("sy-jre")) {
                            BuildInfo3.getLogger().debug("Cleaning up " + file);
                            // cleanupJre declares IOException, and cleanupSwtTemp throws it
                            // unchecked through SneakyThrows; either way it lands in the retry
                            // catch below.
                            cleanupJre(file);
                        } else if (name.startsWith("swt.tmp")) {
                            BuildInfo3.getLogger().debug("Cleaning up " + file);
                            cleanupSwtTemp(file);
                        }
                    } else if (file.isFile()) {
                        if (name.equals("sy-failed")) {
                            success = Boolean.FALSE;
                            FileUtils2.deleteFile(file);
                        } else if (name.equals("sy-success") && success == null) {
                            success = Boolean.TRUE;
                            FileUtils2.deleteFile(file);
                        } else if (name.equals("sy-log.txt")) {
                            BuildInfo3.getLogger().debug("Copying updater log " + file + " to " + logFile);
                            // The log is copied to the caller's file before the original is
                            // deleted, so a failed copy leaves the source in place for the retry.
                            FileUtils2.copyFileDispatch(file, logFile);
                            FileUtils2.deleteFile(file);
                        } else if (name.startsWith("sy-") || name.startsWith(updaterName) || name.startsWith("sy-updater")) {
                            BuildInfo3.getLogger().debug("Cleaning up " + file);
                            FileUtils2.deleteFile(file);
                        }
                    }
                    // Reached only when the branch finished without an IOException; files that
                    // match no name rule are left untouched.
                    break;
                } catch (IOException e) {
                    // The updater process may still hold the files, so retry for a while
                    if (retries-- >= 0) {
                        BuildInfo3.getLogger().debug("Waiting for updater process to shutdown (" + retries + " seconds left)");
                        ThreadUtils.sleepSeconds(1.0);
                        continue;
                    }
                    BuildInfo3.getLogger().warn(e.getMessage(), e);
                    break;
                }
            }
        }
        // Removes the directory only once every child is gone; a file that could not be deleted
        // keeps it in place.
        if (FileUtils2.listChildren(updaterDir).isEmpty())
            updaterDir.delete();
        return success;
    }

    /**
     * Writes a failure file into the given directory.
     *
     * @return the written failure file, or {@code null} if it could not be written
     */
    @Nullable
    public static File writeFailureFile(@NotNull String message, @NotNull File directory, @Nullable Throwable cause) {
        try {
            // The sy-failure- prefix is what processFailureFiles matches, so the file is picked up
            // and reported by a later cleanup.
            File failureFile = FileUtils2.createTempFile("sy-failure-", "", directory);
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(failureFile), StandardCharsets.UTF_8)) {
                // Carriage returns are turned into newlines and then all newlines into spaces,
                // keeping the message on one header line. The leading UPDATER2 tag makes
                // processFailureFiles send the content unchanged instead of adding its unknown
                // header.
                writer.write("UPDATER2: " + message.replace('\r', '\n').replace('\n', ' ') + "; build=" + BuildInfo3.getBuild() + "\n");
                // The stack trace comes from a fresh DamagedInstallException wrapping the cause,
                // so even a null cause yields a trace under the header.
                BugReporter.writeStackTrace(new DamagedInstallException(message, message, "", cause, false, true), writer, null, BuildInfo3.getLogger());
            }
            return failureFile;
        } catch (IOException e) {
            BuildInfo3.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Checks whether installation can be updated and starts installation.
     *
     * @param target target directory of installation
     * @param nextBuild build number to update to
     * @param version major version
     * @throws DamagedInstallException  if update did not work
     */
    public void updateInstallation(@NotNull File target, int nextBuild, String version, @NotNull TextSink messageSink) throws DamagedInstallException, ShellExecuteException {
        // Must run off the SWT thread, since the update can block for seconds while waiting on the
        // launched process.
        UiThread.checkNoSwtThread();
        try {
            doUpdate(target, nextBuild, version, messageSink);
        } catch (ShellExecuteException e) {
            // A ShellExecuteException propagates without a bug report; only
            // DamagedInstallException goes through logUpdateFailure.
            throw e;
        } catch (DamagedInstallException e) {
            logUpdateFailure(e);
            throw e;
        }
    }

    /**
     * Starts the installation update.
     *
     * @param channel   the channel
     * @param onSuccess will be run when the update could not be started
     * @param app       the current application-context
     * @return {@code true} if an update was started, {@code false} otherwise
     */
    public boolean startUpdate(@NotNull UpdateCallbacks channel, @NotNull Runnable onSuccess, @NotNull AppContext app, @NotNull DialogParent dialogParent) {
        UiThread.checkNoSwtThread();

        // An unknown current build means there is nothing to compare against, so no update is
        // offered.
        Integer currentBuild = app.getBuildNumber();
        if (currentBuild == null)
            return false;

        BlockSplit latestVersionNumbers = channel.getLatestBuild();
        if (latestVersionNumbers == null)
            return false;

        // The second element of the latest-build pair is read as the build number. For example,
        // current build 100 and latest 101 makes newBuildAvailable true, while latest 100 or null
        // makes it false.
        Integer nextBuild = (Integer)latestVersionNumbers.getSecond();
        boolean newBuildAvailable = nextBuild != null && nextBuild > currentBuild;

        // forceUpdate bypasses the build comparison, and doUpdate skips its up-to-date check under
        // the same flag.
        if (UpdateCallbacks.forceUpdate || newBuildAvailable) {
            // The user has to confirm through UpdaterMarker before anything is requested from the
            // channel.
            if (!new UpdaterMarker(this, latestVersionNumbers, nextBuild, dialogParent).wasConfirmed())
                return false;
            // The channel supplies the build and major version actually used, which may differ
            // from nextBuild above. The task runs inside a progress dialog opened synchronously on
            // the UI thread.
            boolean updateStarted = channel.requestUpdate((useLatest, majorVersion, build) -> UiThread.syncExec(() -> ProgressDialog.showTask((messageSink, progressMonitor) -> {
                File targetDir = Bootloader.getInstallationRoot();
                try {
                    updateInstallation(targetDir, build, majorVersion, messageSink);
                } catch (ShellExecuteException ignored) {
                    // A ShellExecuteException is not shown to the user; the callback is run and
                    // the task ends normally.
                    onSuccess.run();
                } catch (DamagedInstallException e) {
                    // Fatal exceptions, such as the up-to-date case, are only debug-logged and
                    // shown as a warning; the others are logged as errors with their stack trace
                    // and shown as a message.
                    if (e.isFatal()) {
                        BuildInfo3.getLogger().debug(e.getMessage());
                        Dialogs.showWarningSync(UpdateStrings.upgradeButtonLabel(), e.getMessage(), e.getDetails(), true, dialogParent);
                    } else {
                        BuildInfo3.getLogger().error(e.getMessage(), e);
                        Dialogs.showMessageSync(UpdateStrings.upgradeButtonLabel(), e.getMessage(), e.getDetails(), true, dialogParent);
                    }
                    // The channel is reset after a failed update, so the same request can be made
                    // again.
                    channel.reset();
                    onSuccess.run();
                }
                // The task yields no follow-up result on any path in this lambda.
                return null;
            }, taskRunner, UpdateStrings.upgradeButtonLabel(), false, true, dialogParent)));
            return updateStarted;

        } else
            return false;
    }

    /**
     * Creates a task to update the installation.
     *
     * @return the task to run, or {@code null}
     */
    @Nullable
    public Runnable createUpdateTask(AppContext app, DialogParent parent) {
        // Returns null when the bootloader reports an invalid installation, so the caller gets no
        // task.
        if (Bootloader.isInstallationValid())
            return () -> ProgressDialog.showTask((messageSink, progressMonitor) -> {
                messageSink.setText(DialogStrings.appendEllipsis("Preparing installation update"));
                // The control file is looked up for the application's own build number. That build
                // is then passed as the target build, so doUpdate only proceeds when the
                // installation's recorded build is lower or forceUpdate is set.
                File updates = Bootloader.getUpdatesFile(AppLocations.getPrimaryPath(), AppLocations.getQuinaryPath(), app.getVersion());
                Integer build = app.getBuildNumber();
                File control = build != null ? Bootloader.getControlFileByIndex(updates, build) : null;
                // A missing build number or control file yields a MissingControlFileAction instead
                // of attempting the update.
                if (build == null || control == null || !control.isFile())
                    return new MissingControlFileAction(this);

                try {
                    updateInstallation(Bootloader.getInstallationRoot(), build, app.getVersion(), messageSink);
                } catch (ShellExecuteException e) {
                    // A ShellExecuteException is only debug-logged here and the task returns null,
                    // unlike the damaged case, which yields a dialog action.
                    BuildInfo3.getLogger().debug(e.getMessage());
                } catch (DamagedInstallException e) {
                    BuildInfo3.getLogger().error(e.getMessage(), e);
                    // The returned action shows the error later with whatever dialog parent it is
                    // given, using a warning for fatal exceptions and a message otherwise.
                    return dialogParent -> {
                        if (e.isFatal())
                            Dialogs.showWarningAsync(title, e.getMessage(), e.getDetails(), true, dialogParent);
                        else
                            Dialogs.showMessageAsync(title, e.getMessage(), e.getDetails(), true, dialogParent);
                    };
                }
                return null;
            }, taskRunner, title, false, false, parent);
        else
            return null;
    }

    /**
     * Only non-fatal, retryable failures become bug reports, so fatal cases such as the read-only
     * or up-to-date checks are not submitted.
     */
    private static void logUpdateFailure(DamagedInstallException e) {
        if (!e.isFatal() && e.isRetryable()) {
            // The reporter is initialized before each submission because this path can run before
            // anything else has set it up.
            BugReporter.initialize(false);
            BugReporter.getInstance().submitException("UPDATER2: " + e.getCode() + "\n", e);
        }
    }

    /**
     * Performs several checks that the update can be done at all and creates the updater process
     *
     * @param target target directory of installation
     * @param nextBuild build number to update to
     * @param version major version
     * @throws DamagedInstallException if update did not work
     */
    private void doUpdate(@NotNull File target, int nextBuild, @NotNull String version, @NotNull TextSink messageSink) throws ShellExecuteException, DamagedInstallException {
        // The order below matters: the environment checks and control-file parsing come before the
        // work directory is created, so these early failures leave no sy-failed marker behind.
        BuildInfo3.getLogger().debug("updating '" + target.getAbsolutePath() + "' to build " + nextBuild + ", major version " + version);
        // The secondary path is passed as the application name that checkReadOnly puts into its
        // messages.
        checkAndUpdate(target, AppLocations.getSecondaryPath());
        File updates = Bootloader.getUpdatesFile(AppLocations.getPrimaryPath(), AppLocations.getQuinaryPath(), version);
        File nextControl = Bootloader.getControlFileByIndex(updates, nextBuild);
        BuildInfo oldInfo;
        UpdateManifest nextControlData;
        try {
            oldInfo = Bootloader.readBuildInfoFromDir(target);
            try (FileInputStream in = new FileInputStream(nextControl)) {
                nextControlData = UpdateManifest.parse(in);
            }
        } catch (IOException e) {
            // A missing build info or an unreadable next control file is reported as a damaged
            // installation.
            throw new DamagedInstallException("Installation damaged.", "damaged", e.getMessage(), e, false, true);
        }
        Integer currentBuild = oldInfo.getBuildNumber();
        // A null current build does not block the update. For example, installed build 120 with
        // nextBuild 120 throws up-to-date unless forceUpdate is set.
        if (currentBuild != null && currentBuild >= nextBuild && !UpdateCallbacks.forceUpdate)
            throw new DamagedInstallException("Installation is already up-to-date.", "up-to-date", "The installation at '" + target.getAbsolutePath() + "' is already at build #" + currentBuild + ".", null, true, true);
        File repositoryDir = Bootloader.getRepoDir(AppLocations.getPrimaryPath(), AppLocations.getQuinaryPath());
        // The base directory comes from the updater.directory property or the config dir; the real
        // work directory is its updater subdirectory.
        File primaryWorkDir = getUpdaterDirectory();
        File workDir = updaterDirFor(primaryWorkDir);
        // Writes the sy-failed marker, so a later cleanup reports failure unless markSuccess
        // replaced it.
        createUpdaterDirectory(workDir);
        File sourceJre = new File(System.getProperty("java.home"));
        // When the running JRE sits inside the target, a separate JRE is unpacked from the
        // repository so the updater runs from outside the directory it rewrites.
        if (isJreInInstallation(sourceJre, target)) {
            ControlEntry jreControlEntry = nextControlData.getFile(platformInstaller.getJrePath());
            if (jreControlEntry == null)
                throw new DamagedInstallException("Installation source damaged.", "jre not found", "Could not find 'jre'-entry in control file.", null, false, true);
            try {
                File jreArchive = platformInstaller.createJreArchive(workDir);
                String jrePath = jreControlEntry.getRepoName();
                File repositoryJre = new File(repositoryDir, jrePath);
                if (!repositoryJre.isFile())
                    throw new DamagedInstallException("Installation source damaged.", "jre file not found: " + jrePath, "Could not find '" + repositoryJre + "'.", null, false, true);
                FileUtils2.copyFileWithRetry(repositoryJre, jreArchive);
                // The temp file only reserves a unique sy-jre name and is then replaced by a
                // directory of that name, which is the prefix cleanupUpdaterDirectory looks for.
                sourceJre = FileUtils2.createTempFile("sy-jre", "", workDir);
                FileUtils2.deleteFile(sourceJre);
                FileUtils2.ensureDirectory(sourceJre);
                platformInstaller.extractJre(jreArchive, sourceJre, taskRunner);
                // The control file is copied into the extracted JRE as sy-control, so cleanupJre
                // can later delete exactly the files it lists.
                FileUtils2.copyFileWithRetry(nextControl, new File(sourceJre, "sy-control"));
            } catch (IOException | ExecException e) {
                throw new DamagedInstallException("Runtime environment creation failed.", "jre extraction failed", e.getMessage(), e, false, true);
            }
        }
        try {
            platformInstaller.copyIcon(nextControlData, workDir, repositoryDir);
        } catch (IOException e) {
            throw new DamagedInstallException("Failed to prepare further files.", "further files failed", e.getMessage(), e, false, true);
        }
        try {
            // The handle path is passed to the updater as a positional argument; creation must
            // leave a real file behind.
            File handle = FileUtils2.createTempFile("sy-handle", "", workDir);
            if (!handle.isFile())
                throw new DamagedInstallException("Could not create handle '" + handle.getAbsolutePath() + "'.", "handle file creation failed", "Make sure that the permissions are correct.", null, false, true);
            // Both failure files must start empty, because processFailureFiles only reports
            // non-empty ones, and any content means a leftover report. One goes to the script
            // builder and one to the launcher.
            File javaFailure = FileUtils2.createTempFile("sy-failure-", "", workDir);
            if (!javaFailure.isFile() || javaFailure.length() != 0L)
                throw new DamagedInstallException("Could not create failure file '" + javaFailure.getAbsolutePath() + "'.", "failure file creation failed", "Make sure that the permissions are correct.", null, false, true);
            File scriptFailure = FileUtils2.createTempFile("sy-failure-", "", workDir);
            if (!scriptFailure.isFile() || scriptFailure.length() != 0L)
                throw new DamagedInstallException("Could not create failure file '" + scriptFailure.getAbsolutePath() + "'.", "failure file creation failed", "Make sure that the permissions are correct.", null, false, true);

            Properties bootProperties = Bootloader.loadBootProperties();
            final String additionalJars = "smartboot.additionalJars";
            // A placeholder jar pattern is added only when the boot properties do not already name
            // additional jars.
            if (!bootProperties.containsKey(additionalJars))
                bootProperties.put(additionalJars, "org.eclipse.swt.$G.$P.jar");
            // Sets force64Bit when the 32-bit executable name contains "32" and the 64-bit name
            // does not contain "64".
            if (nextControlData.getExecutable32bit().contains("32") && !nextControlData.getExecutable64bit().contains("64"))
                bootProperties.put("smartboot.force64Bit", "true");
            BlockSplit classpathFiles = Bootloader.readConfiguration(nextControl, repositoryDir, bootProperties);
            StringBuilder classpath = new StringBuilder();
            // Debug builds put their own class path in front of the staged jars.
            if (Debug.DEBUG_BUILD) {
                classpath.append(System.getProperty("java.class.path"));
                classpath.append(File.pathSeparatorChar);
            }
            for (File classpathFile : (List<File>)classpathFiles.getSecond()) {
                // Names like "foo.jar.123" split into foo, jar and 123, so the copy is named
                // "sy-foo.jar". A plain "bar.jar" has only two parts and keeps its name.
                List<String> parts = TextUtils.splitWithDelimiters(classpathFile.getName(), ".", false);
                String repoName = classpathFile.getName();
                if (parts.size() >= 3 && parts.get(1).equals("jar"))
                    repoName = parts.get(0) + "." + parts.get(1);
                // Copies into the work directory are made so the updater never loads jars from the
                // repository it may touch, and the sy- prefix lets cleanup remove them.
                File destination = new File(workDir, "sy-" + repoName);
                FileUtils2.copyFileWithRetry(classpathFile, destination);
                if (classpath.length() > 0)
                    classpath.append(File.pathSeparatorChar);
                classpath.append(destination.getAbsolutePath());
            }
            String classpathString = classpath.toString();
            // All output and semaphore files get the sy- prefix, so cleanupUpdaterDirectory
            // deletes them after the run.
            File stdOutFile = FileUtils2.createTempFile("sy-out.", ".txt", workDir);
            File consoleOutFile = FileUtils2.createTempFile("sy-out2.", ".txt", workDir);
            File stdErrFile = FileUtils2.createTempFile("sy-err.", ".txt", workDir);
            File javaSemaphoreFile = FileUtils2.createTempFile("sy-javaSemaphore.", ".txt", workDir);
            if (!javaSemaphoreFile.isFile())
                throw new DamagedInstallException("Could not create semaphore-file '" + javaSemaphoreFile + "'.", "java-semaphore file could not be created.", "Make sure that the permissions are correct.", null, false, true);
            File scriptSemaphoreFile = FileUtils2.createTempFile("sy-scriptSemaphore.", ".txt", workDir);
            if (!scriptSemaphoreFile.isFile())
                throw new DamagedInstallException("Could not create semaphore-file '" + scriptSemaphoreFile + "'.", "script-semaphore file could not be created.", "Make sure that the permissions are correct.", null, false, true);

            String executablePath = Platform2.is64Bit() ? nextControlData.getExecutable64bit() : nextControlData.getExecutable32bit();
            // A slash is inserted only when the manifest path lacks one. For example, target
            // /opt/app and "bin/app" give /opt/app/bin/app.
            File appExe = new File(target.getAbsolutePath() + (executablePath.startsWith("/") ? "" : "/") + executablePath);
            // An IOException from this check, such as a target at a filesystem root, ends in the
            // launch-failure catch at the bottom.
            boolean elevate = needsElevation(target);
            BuildInfo3.getLogger().debug("elevation required: " + elevate);
            if (Platform2.isWindows() && elevate) {
                // The marker lands in workDir, the updater subdirectory of primaryWorkDir, which
                // is where consumeElevationCheck looks when given that base directory.
                new File(workDir, "sy-check-elevation").createNewFile();
            }
            String updaterArguments = buildUpdaterArguments(target, nextBuild, handle, classpathString, BuildInfo3.getUpdaterMainClass(), primaryWorkDir, javaSemaphoreFile);
            // The application executable goes to the script only for a non-elevated run; the
            // elevated script receives null.
            File updaterScript = platformInstaller.createLauncherScript(updaterArguments, elevate ? null : appExe, target, sourceJre, workDir, javaFailure, stdOutFile, javaSemaphoreFile, scriptSemaphoreFile);

            messageSink.setText(DialogStrings.appendEllipsis("Waiting for updater-process to start up"));
            BuildInfo3.getLogger().debug("starting updater " + updaterScript);
            // The gate holds the dialog thread until the background launch has finished and its
            // wait has elapsed.
            Gate handleCreated = new Gate(false);
            // A one-element array carries an exception out of the lambda, which cannot assign a
            // local variable.
            final IOException[] failure = new IOException[1];
            taskRunner.execute(() -> {
                try {
                    if (elevate)
                        platformInstaller.launchElevated(updaterScript, appExe, target, workDir, scriptFailure, consoleOutFile, stdErrFile, scriptSemaphoreFile, javaSemaphoreFile, nextControlData, repositoryDir);
                    else
                        platformInstaller.launchDirectly(updaterScript, appExe, target, workDir, scriptFailure, consoleOutFile, stdErrFile, scriptSemaphoreFile, javaSemaphoreFile, nextControlData, repositoryDir);
                    // The wait gives the updater time to start, and it keeps the gate shut for up
                    // to an hour while a confirmation dialog may be pending.
                    ThreadUtils.sleepSeconds(confirmBeforeExec ? 3600.0 : 5.0);
                }
                catch (InterruptedException e) {
                    synchronized (failure) {
                        // An interrupt is wrapped into an IOException, so it ends in the same
                        // launch-failure path.
                        failure[0] = new IOException(e);
                    }
                }
                catch (IOException e) {
                    synchronized (failure) {
                        failure[0] = e;
                    }
                }
                finally {
                    // Signalled in finally, so await returns even when launching throws.
                    handleCreated.signal();
                }
            });
            handleCreated.await();
            // Any report the launcher or the updater already wrote is sent before a launch failure
            // is rethrown.
            processFailureFiles(workDir);
            if (failure[0] != null)
                throw failure[0];
        } catch (ShellExecuteException e) {
            // Dropping the sy-failed marker keeps the later cleanup from counting this run as a
            // failed update.
            new File(workDir, "sy-failed").delete();
            BuildInfo3.getLogger().debug(e.getMessage(), e);
            throw e;
        } catch (DamagedInstallException e) {
            BuildInfo3.getLogger().debug(e.getMessage(), e);
            throw e;
        } catch (ControlFileException e) {
            BuildInfo3.getLogger().debug(e.getMessage(), e);
            // The control file's detail string becomes the exception code that logUpdateFailure
            // includes in its report.
            throw new DamagedInstallException("Launching updater failed.", e.getDetail(), e.getMessage(), e, false, true);
        } catch (IOException e) {
            BuildInfo3.getLogger().error(e.getMessage(), e);
            throw new DamagedInstallException("Launching updater failed.", "launcher preparations/execution failed", e.getMessage(), e, false, true);
        }
    }

    /**
     * @param installDir the installation directory that is to be checked
     * @param appName  the current application's name
     * @throws DamagedInstallException if the file system is read only and we believe that's enough to block our updating mechanism
     */
    private static void checkReadOnly(@NotNull File installDir, @NotNull String appName) throws DamagedInstallException {
        // Skip drive roots on Windows
        if (Platform2.isWindows() && installDir.getParentFile() == null)
            return;
        // Asks the file store of the directory, so a read-only mount or image is caught before any
        // file is staged.
        try {
            if (!Files.getFileStore(installDir.toPath()).isReadOnly())
                return;
        } catch (IOException e) {
            if (Platform2.isWindows()) {
                // Log, but proceed, if we can't determine if it's read only
                BuildInfo3.getLogger().debug(e.getMessage(), e);
                return;
            }
            // Outside Windows, an undeterminable file store blocks the update instead of being
            // ignored.
            throw new DamagedInstallException(e.getMessage(), "check for read-only file system failed", "", e, false, true);
        }

        String infoMsg;
        String jreInfoMsg;
        // On Mac the read-only case is worded as a launch from a DMG image, elsewhere as a
        // read-only file system.
        if (Platform2.isMac()) {
            infoMsg = "Automatic upgrade won't work when " + appName + " is launched from a DMG file.";
            jreInfoMsg = "Please ensure to move the " + appName + ".app to a directory with write-access, and launch " + appName + " from there.";
        } else {
            infoMsg = "Automatic upgrade won't work when " + appName + " is launched from a read-only file system.";
            jreInfoMsg = "Please ensure to install or copy " + appName + " to a directory with write-access, and launch " + appName + " from there.";
        }
        throw new DamagedInstallException(infoMsg, "read-only file system", jreInfoMsg, null, false, true);
    }

    private static void createUpdaterDirectory(File directory) throws DamagedInstallException {
        try {
            // ensureDirectory creates the directory if needed, and the marker is created fresh on
            // each call; a stale one already present is left as is.
            FileUtils2.ensureDirectory(directory);
            new File(directory, "sy-failed").createNewFile();
        } catch (IOException e) {
            throw new DamagedInstallException("Could not create updater-directory", "creating updater-directory failed", e.getMessage(), e, false, true);
        }
    }

    /**
     * Checks whether a given JRE is part of the installation that is to be updated
     * @param jre the JRE to check
     * @param installation the installation
     * @return {@code true} if {@code jre} is contained in {@code installation}
     */
    private static boolean isJreInInstallation(File jre, File installation) {
        BuildInfo3.getLogger().debug("Checking whether JRE '" + jre + "' is contained in installation '" + installation + "'.");
        // Starts at the JRE's parent and walks up by abstract pathname without canonicalizing. For
        // example, /opt/app/jre with installation /opt/app returns true, while a relative or
        // symlinked form of the same path does not match.
        File check = jre.getParentFile();
        while (check != null) {
            if (Objects.equals(check, installation))
                return true;
            check = check.getParentFile();
        }
        return false;
    }

    private static void processFailureFiles(@NotNull File directory) {
        for (File file : FileUtils2.listChildren(directory)) {
            String name = file.getName();
            try {
                if (file.isFile() && name.startsWith("sy-failure-")) {
                    BuildInfo3.getLogger().debug("Processing failure '" + file + "'.");
                    // Empty files are deleted without a report; doUpdate creates its failure files
                    // empty on purpose.
                    if (file.length() > 0) {
                        String content = "";
                        try (FileInputStream in = new FileInputStream(file)) {
                            content = new String(FileUtils2.readAllBytes(in), StandardCharsets.UTF_8);
                        }

                        BugReporter.initialize(false);
                        // Content that already carries an UPDATER tag, as writeFailureFile
                        // produces, is sent as is; anything else gets an unknown-code header.
                        BugReporter.getInstance().sendReport((content.startsWith("UPDATER") ? "" : "UPDATER2: <unknown>\n") + content, -1, null, -1L, null);
                    }
                    FileUtils2.deleteFile(file);
                }
            } catch (IOException e) {
                // A read or send failure skips the delete, so that file stays and is tried again
                // on the next pass.
                BuildInfo3.getLogger().warn(e.getMessage(), e);
            }
        }
    }

    /**
     * Checks whether elevation (root/administrator privileges) is required for this installation
     * @param target  the target directory of the installation
     * @return        {@code true} if elevation is needed
     * @throws IOException  if the check failed
     */
    private static boolean needsElevation(File target) throws IOException {
        // Write access is tested in the parent of the target rather than in the target itself.
        File parent = target.getParentFile();
        if (parent == null)
            throw new IOException("Can't upgrade installation at file system root '" + target + "'.");

        // Perform the check whether we have write access
        try {
            // Any IOException from creating the probe means no write access, and the catch below
            // turns it into true.
            File tempFile = FileUtils2.createTempFile("norterex-updater", "tmp", parent);
            if (!tempFile.exists()) {
                return true;
            } else {
                try {
                    if (!Platform2.isWindows()) {
                        // Outside Windows the probe must also accept the target's owner and group.
                        // For example, a root-owned target fails the chown for an ordinary user,
                        // so elevation is required.
                        PosixFileAttributes targetAttributes = Files.readAttributes(target.toPath(), PosixFileAttributes.class);
                        setOwnership(tempFile, targetAttributes.owner(), targetAttributes.group(), false);
                    }
                } finally {
                    // The probe is removed whether or not the ownership change worked.
                    FileUtils2.deleteWithRetry(tempFile);
                }
                return false;
            }
        } catch (IOException e) {
            BuildInfo3.getLogger().debug("Elevation required: " + e.getMessage());
            return true;
        }
    }

    /**
     * Removes the files of an extracted JRE which are listed in its control file.
     */
    private static void cleanupJre(File jreDir) throws IOException {
        File controlFile = new File(jreDir, "sy-control");
        if (!controlFile.isFile()) {
            BuildInfo3.getLogger().warn(jreDir + " contains no control-file.");
            return;
        }
        UpdateManifest controlData;
        try (FileInputStream in = new FileInputStream(controlFile)) {
            controlData = UpdateManifest.parse(in);
        }
        // Manifest paths are made relative to the JRE prefix, which sits under Contents/Resources
        // on Mac.
        UnixPath jrePrefix = UnixPath.fromString(Platform2.isMac() ? "Contents/Resources/jre" : "jre");
        for (ControlEntry entry : controlData.getFilesSorted()) {
            UnixPath relativePath = entry.getPath().relativeTo(jrePrefix);
            // Entries outside the prefix (null) and the prefix itself are skipped, so only files
            // inside the JRE tree are deleted.
            if (relativePath != null && !relativePath.isRoot()) {
                File file = new File(jreDir, relativePath.toRelativeString());
                try {
                    FileUtils2.deleteFile(file);
                } catch (Exception e) {
                    // deleteFile may throw an IOException without declaring it
                    if (!(e instanceof IOException))
                        throw e;
                    BuildInfo3.getLogger().warn("Failed to delete " + file, e);
                }
            }
        }
        List<File> files = FileUtils2.listRecursive(jreDir, Integer.MAX_VALUE);
        // A parent path sorts before its children, so the reversed order visits the deepest
        // directories first. File.delete removes only empty ones, and non-empty directories stay.
        Collections.sort(files);
        Collections.reverse(files);
        for (File file : files) {
            if (file.isDirectory())
                file.delete();
        }
        List<File> remaining = FileUtils2.listRecursive(jreDir, Integer.MAX_VALUE);
        // The directory and its control file are removed only when nothing else survived;
        // otherwise both stay for inspection.
        if (remaining.size() == 1 && remaining.get(0).equals(controlFile)) {
            controlFile.delete();
            jreDir.delete();
        }
    }

    /**
     * Removes the native SWT libraries of a temporary SWT directory.
     */
    @SneakyThrows
    private static void cleanupSwtTemp(File directory) {
        for (File file : FileUtils2.listRecursive(directory, Integer.MAX_VALUE)) {
            // Only native SWT libraries are deleted, matched by platform naming: swt-*.dll on
            // Windows, libswt-*.jnilib on Mac, libswt-*.so elsewhere.
            if (Platform2.isWindows() ? file.getName().startsWith("swt-") && file.getName().endsWith(".dll")
                    : Platform2.isMac() ? file.getName().startsWith("libswt-") && file.getName().endsWith(".jnilib")
                    : file.getName().startsWith("libswt-") && file.getName().endsWith(".so")) {
                FileUtils2.deleteFile(file);
            }
        }
        // Succeeds only if nothing else remained in the directory.
        directory.delete();
    }


    /**
     * Sets owner and group of a file or directory and its children
     * @param file   the file or directory
     * @param owner  owner to set
     * @param group  group to set
     * @param ignoreErrors  whether errors are only logged instead of thrown
     * @throws IOException  on set error
     */
    public static void setOwnership(File file, UserPrincipal owner, GroupPrincipal group, boolean ignoreErrors) throws IOException {
        BuildInfo3.getLogger().debug("Setting owner=" + owner.getName() + " and group=" + group.getName() + " to " + file);
        List<File> files = new ArrayList<>();
        files.add(file);
        // For a directory, every entry listRecursive returns is processed too, after the directory
        // itself.
        if (file.isDirectory())
            files.addAll(FileUtils2.listRecursive(file, true));
        for (File subFile : files) {
            BuildInfo3.getLogger().debug(" to file '" + subFile + "'");

            try {
                PosixFileAttributeView fileAttributeView = Files.getFileAttributeView(subFile.toPath(), PosixFileAttributeView.class);
                fileAttributeView.setOwner(owner);
                fileAttributeView.setGroup(group);
            } catch (IOException e) {
                if (ignoreErrors) {
                    BuildInfo3.getLogger().warn(e.getMessage());
                } else {
                    // Without ignoreErrors the first failure stops the walk, leaving later entries
                    // unchanged.
                    throw e;
                }
            }
        }
    }

    /**
     * Marks a directory as successfully updated
     *
     * @param directory  the directory to mark
     */
    public static void markSuccess(File directory) throws IOException {
        // A missing directory is silently skipped, so no success marker is written.
        if (!directory.isDirectory())
            return;
        // The failure marker is removed before the success marker is created;
        // cleanupUpdaterDirectory would still report failure if sy-failed survived.
        FileUtils2.deleteFile(new File(directory, "sy-failed"));
        new File(directory, "sy-success").createNewFile();
    }

    public static File updaterDirFor(File baseDirectory) {
        // Shared by doUpdate and consumeElevationCheck so both resolve the same updater
        // subdirectory.
        return new File(baseDirectory, "updater");
    }

    /**
     * Checks if elevation check is required and deletes the check-file
     *
     * @param target  the current update target
     * @return      {@code true} if elevation check is required
     */
    @SneakyThrows
    public static boolean consumeElevationCheck(File target) {
        File elevationFile = new File(updaterDirFor(target), "sy-check-elevation");
        // True means the marker file existed. Deleting it makes a second call return false.
        boolean checkMissing = elevationFile.isFile();
        if (checkMissing)
            FileUtils2.deleteFile(elevationFile);
        return checkMissing;
    }

    /**
     * Checks whether the installation can be updated and reports failures
     * @param target the target to be updated
     * @param majorVersion the major-version of the product; needed to get to the updates
     * @throws DamagedInstallException if the function fails
     */
    public static void runUpdate(@NotNull File target, @NotNull String majorVersion) throws DamagedInstallException {
        try {
            // Runs only the environment checks, reporting retryable failures the same way
            // updateInstallation does.
            checkAndUpdate(target, majorVersion);
        } catch (DamagedInstallException e) {
            logUpdateFailure(e);
            throw e;
        }
    }

    /**
     * Checks whether the installation can be updated
     *
     * @param target the installation to be updated
     * @param majorVersion the major-version of the product; needed to get to the updates
     * @throws DamagedInstallException if the installation can't be updated
     */
    public static void checkAndUpdate(@NotNull File target, @NotNull String majorVersion) throws DamagedInstallException {
        // This rejects 32-bit Windows 10 or later systems with the 32-bit message.
        if (Platform2.isWindows10OrLater() && !Platform2.is64Bit()) {
            // Checked first, so a 32-bit Windows 10 system never reaches the read-only check.
            throw new DamagedInstallException("Upgrades on 32-bit systems are not supported.", "32-bit system", "You may try a manual upgrade or continue using the current " + majorVersion + " version.", null, false, true);
        }
        // majorVersion is used only as the application name in the read-only messages.
        checkReadOnly(target, majorVersion);
    }

    /**
     * Determines the directory which is used to perform the update
     * @return the updater-directory
     */
    @NotNull
    public static File getUpdaterDirectory() {
        // An explicit updater.directory property overrides the config directory.
        String defaultLocation = SystemProps.getStringProperty("updater.directory", null);
        if (defaultLocation != null)
            return new File(defaultLocation);
        else
            return Bootloader.getConfigDir(AppLocations.getPrimaryPath(), AppLocations.getQuinaryPath());
    }

    private static String buildUpdaterArguments(@NotNull File target, int nextBuild, @NotNull File handle, @NotNull String classpath, @NotNull String mainClass, @NotNull File workDirectory, File javaSemaphoreFile) {
        // For example, the output could look like -classpath "/w/sy-a.jar"
        // -Dsmartboot.sourceDirectory="/u" Main "/opt/app" 42 "/w/sy-handle1" "/cfg"
        // "/w/sy-javaSemaphore.1.txt".
        StringBuilder result = new StringBuilder();
        // The result is a single space-separated string, with paths wrapped in double quotes so
        // that spaces survive. Quotes inside the values are not escaped. The positional order
        // after the -D options is main class, target, build, handle, work directory, semaphore
        // file.
        result.append("-classpath");
        result.append(" ");
        result.append("\"");
        result.append(classpath);
        result.append("\"");
        result.append(" ");
        result.append("-D");
        result.append("smartboot.sourceDirectory");
        result.append("=");
        result.append("\"");
        // The updates directory is resolved from the same primary and quinary paths used for the
        // repository in doUpdate.
        result.append(Bootloader.getUpdatesDir(AppLocations.getPrimaryPath(), AppLocations.getQuinaryPath()));
        result.append("\"");
        // Propagate settings if it was explicitly set
        String settingsDirProperty = InstallLayout.settingsPropertyName();
        String settingsDirValue = SystemProps.getSystemProperty(settingsDirProperty);
        if (settingsDirValue != null) {
            result.append(" ");
            result.append("-D");
            result.append(settingsDirProperty);
            result.append("=");
            result.append("\"");
            result.append(settingsDirValue);
            result.append("\"");
        }
        result.append(" ");
        result.append(mainClass);
        result.append(" ");
        result.append("\"");
        result.append(target.getAbsolutePath());
        result.append("\"");
        result.append(" ");
        // The build number is the only positional argument without quotes.
        result.append(nextBuild);
        result.append(" ");
        result.append("\"");
        result.append(handle.getAbsolutePath());
        result.append("\"");
        result.append(" ");
        result.append("\"");
        // Appended through toString rather than getAbsolutePath, so a relative updater.directory
        // value stays relative.
        result.append(workDirectory);
        result.append("\"");
        result.append(" ");
        result.append("\"");
        // Appended through toString like the work directory, unlike the target and handle paths.
        result.append(javaSemaphoreFile);
        result.append("\"");
        return result.toString();
    }

    static Process startProcess(ProcessBuilder builder) throws IOException {
        // Each command is logged before the optional confirmation, so a declined or blocked start
        // still shows in the log.
        FileUtils2.logCommand(builder, BuildInfo3.getLogger());
        // The first command element is shown as the executable to be confirmed.
        runPrecheck(builder.command().get(0));
        return builder.start();
   }

    private static void runPrecheck(String expectedExecutable) {
        if (confirmBeforeExec)
            new ExecConfirmation(expectedExecutable).show();
    }

    static void appendEnvVar(String name, StringBuilder script) {
        // Adds a shell-style NAME=$NAME pair only for variables set in this process. For example,
        // with A and B set, an empty builder becomes "A=$A B=$B".
        if (System.getenv(name) != null) {
            if (script.length() > 0)
                script.append(" ");
            script.append(name);
            script.append("=$");
            script.append(name);
        }
    }

    static void precheck(String expectedExecutable) {
        // Package-level access to the same confirmation step that startProcess uses.
        runPrecheck(expectedExecutable);
    }

}
