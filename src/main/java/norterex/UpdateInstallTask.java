package norterex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs in the updater process: replaces the installation from the downloaded update files, then
 * exits the process.
 */
final class UpdateInstallTask implements UpdateRequest {
	static final Logger2 LOG = LoggerFactory.getLogger("norterex.updater");

	private static final DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");


	private final File appDir;
	private final int index;
	private final InstanceLock checker;
	private final File updaterDir;
	private final StepCallbacks callbacks;
	private final TaskContext settings;
	private final File logFile;


	public UpdateInstallTask(@NotNull final File appDir,
			final int index,
			@NotNull final InstanceLock checker,
			@NotNull final File logFile,
			@NotNull final File updaterDir,
			@NotNull final StepCallbacks callbacks,
			@NotNull final TaskContext settings) {
		this.appDir = appDir;
		this.index = index;
		this.checker = checker;
		this.updaterDir = updaterDir;
		this.callbacks = callbacks;
		this.settings = settings;
		this.logFile = logFile;
	}

	@Nullable
	@Override
	public EdtResult run(@NotNull final ProgressMonitor monitor, @NotNull final CancelToken cancelToken) {
		try {
			performUpdate(monitor, cancelToken);

		} catch (final CancelledException ignored) {

		} catch (final Throwable t) {
			LOG.error(t.getMessage(), t);
			InstallationUpdater.writeFailureFile("internal error: " + Arrays.toString(t.getStackTrace()), this.updaterDir, t);
		}

		// The updater process always exits here, whether the update succeeded, was cancelled or
		// failed; the return below is never reached.
		System.exit(0);

		return null;
	}

	public void performUpdate(@NotNull final ProgressMonitor monitor,
			@NotNull final CancelToken cancelToken) throws CancelledException {
		this.callbacks.showChecking();

		if (!this.updaterDir.isDirectory()) {
			LOG.error("Updater directory '" + this.updaterDir + "' does not exist.");

			InstallationUpdater.writeFailureFile("updater directory does not exist", this.updaterDir, null);

			this.callbacks.showExit("The updater-directory couldn't be prepared.",
					"Please download a fresh " + AppLocations.getSecondaryPath() + " bundle from the website.");
			return;
		}

		final UpdateManifest installation;
		final File repoDir;
		try {
			final File updateFile = Bootloader.getUpdatesFile(AppLocations.getPrimaryPath(),
					AppLocations.getQuinaryPath(), BuildInfo3.getMajorVersion());
			final File controlFile = Bootloader.getControlFileByIndex(updateFile, this.index);
			try (FileInputStream in = new FileInputStream(controlFile)) {
				installation = UpdateManifest.parse(in);
			}
			repoDir = Bootloader.getRepoDir(AppLocations.getPrimaryPath(), AppLocations.getQuinaryPath());

			FileUtils2.ensureDirectory(this.updaterDir);
		} catch (final IOException e) {
			LOG.error(e.getMessage(), e);

			InstallationUpdater.writeFailureFile("local update cache damaged", this.updaterDir, e);

			this.callbacks.showExit("Local update cache damaged.",
					"Please download a fresh " + AppLocations.getSecondaryPath() + " bundle from the website.");
			return;
		}

		final List<ControlEntry> fileEntries = new ArrayList<>();
		final Set<UnixPath> foundArchives = new HashSet<>();
		final Set<UnixPath> deletedArchives = new HashSet<>();

		// Entries are processed in sorted order so each archive entry is seen before its member
		// entries; the member lookup below depends on that order.
		for (final ControlEntry entry : installation.getFilesSorted()) {
			final FileType entryType = entry.getFileType();

			// check archives
			if (entryType == FileType.ARCHIVE) {
				final UnixPath archiveRepoPath = entry.getPath();
				deletedArchives.add(archiveRepoPath);

				// On Windows an archive whose target directory does not yet exist in the app
				// directory is skipped, and its members are skipped with it through foundArchives.
				if (Platform2.isWindows() && !new File(this.appDir, archiveRepoPath.withoutLeadingSlash()).isDirectory()) {
					foundArchives.add(archiveRepoPath);
					continue;
				}

			} else if (entryType == FileType.ARCHIVE_EXECUTABLE
					|| entryType == FileType.ARCHIVE_FILE
					|| entryType == FileType.ARCHIVE_LINK) {
				boolean found = false;

				UnixPath path = entry.getPath();
				// Walks up from the archive member toward the root. It stops at the first ancestor
				// recorded as an archive; if no archive ancestor exists the walk reaches the root,
				// which is treated as a damaged cache. found is set when an ancestor was recorded
				// as an unpacked archive on Windows.
				while (!path.isRoot()) {
					if (foundArchives.contains(path)) {
						found = true;
					}
					if (deletedArchives.contains(path)) {
						break;
					}
					path = path.requireParent();
				}
				if (path.isRoot()) {
					LOG.error("No archive found for " + entry.getPath() + "'.");

					InstallationUpdater.writeFailureFile("no archive found for " + entry.getPath(), this.updaterDir, null);

					this.callbacks.showExit("Local update cache damaged.",
							"Please download a fresh " + AppLocations.getSecondaryPath() + " bundle from the website.");
					return;
				}
				if (found) {
					continue;
				}
			}

			fileEntries.add(entry);

			// A null repo name marks a member produced by unpacking an archive; it is kept in
			// fileEntries for verification but has no file of its own in the repo directory.
			final String repoName = entry.getRepoName();
			if (repoName == null) {
				// special pseudo-entry from archive -> ignore it
				continue;
			}
			final File file = new File(repoDir, repoName);
			if (!file.isFile()) {
				LOG.error(file + " does not exist.");

				InstallationUpdater.writeFailureFile("repo file does not exist: " + file.getName(), this.updaterDir, null);

				this.callbacks.showExit("Local update cache damaged.",
						"Please download a fresh " + AppLocations.getSecondaryPath() + " bundle from the website.");
				return;
			}
		}

		final File tempDir;
		{
			final String appDirPath = this.appDir.getAbsolutePath();
			if (appDirPath.endsWith(".app")) {
				// For a macOS bundle, ".app" (4 characters) is replaced, so "/Applications/X.app"
				// becomes "/Applications/X.new.app" and the bundle suffix is kept.
				tempDir = new File(appDirPath.substring(0, appDirPath.length() - 4) + ".new.app");
			} else {
				tempDir = new File(appDirPath + ".new");
			}
		}

		// This loop only ends once the user has removed the directory; the prompt is repeated
		// until the path is gone.
		while (tempDir.exists()) {
			InstallationUpdater.writeFailureFile("temporary directory already exists", this.updaterDir, null);

			this.callbacks.reportError("Temporary directory '" + PathUtils.getNonBreakingName(tempDir)
					+ " already exists.", "Please move it out of the way.");
		}

		final File backupDir;
		{
			final String appDirPath = this.appDir.getAbsolutePath();
			// The timestamp has minute resolution, so two updates within the same minute produce
			// the same backup name.
			backupDir = new File(appDirPath + "~backup" + dateFormat.format(new Date()));
		}

		if (backupDir.exists()) {
			InstallationUpdater.writeFailureFile("temporary directory already exists (2)", this.updaterDir, null);

			this.callbacks.reportError("Temporary directory '" + PathUtils.getNonBreakingName(backupDir)
					+ " already exists.", "Please move it out of the way.");
		}

		final List<UnixPath> filesToCopy;
		final List<UnixPath> filesToDelete;
		final List<UnixPath> foldersToDelete;
		try {
			final ChangeSets changeSets = computeChanges(this.appDir,
					this.checker,
					installation,
					RangedProgressMonitor.scaledSubRange(monitor, 1L, 30L, 100L),
					cancelToken);
			filesToCopy = changeSets.getFilesToCopy();
			filesToDelete = changeSets.getFilesToDelete();
			final List<UnixPath> filesToPreserve = changeSets.getFilesToPreserve();
			foldersToDelete = changeSets.getDirectoriesToDelete();

			// The cancel flag is cleared once changes are computed; from here on the update is not
			// meant to be cancelled.
			cancelToken.setCancellable(false);

			LOG.info("Files to preserve: " + filesToPreserve);
			LOG.info("Files to delete: " + filesToDelete);
			LOG.info("Files to copy: " + filesToCopy);
		} catch (final IOException e) {
			LOG.error(e.getMessage(), e);

			InstallationUpdater.writeFailureFile("current installation broken or inaccessible", this.updaterDir, e);

			this.callbacks.showExit("Current installation broken or inaccessible.",
					"Details:\n\n"
							+ e.getMessage()
							+ "\n\nFor more information check:\n\n"
							+ PathUtils.getNonBreakingName(this.logFile)
							+ "\n\nIf the problem persists, please download a fresh bundle of " + AppLocations.getSecondaryPath() + " from the website.");
			return;
		}

		this.callbacks.showBuilding();

		try {
			buildInstallation(this.appDir, tempDir, this.updaterDir,
					fileEntries, repoDir, filesToCopy, this.settings,
					RangedProgressMonitor.scaledSubRange(monitor, 30L, 60L, 100L));

			// The checksums file is written before verification so the new installation carries
			// the list that the next update reads in computeChanges.
			writeChecksums(Bootloader.getChecksumsFile(tempDir), fileEntries);

			this.callbacks.showVerifying();

			verifyInstallation(tempDir, fileEntries,
					RangedProgressMonitor.scaledSubRange(monitor, 60L, 90L, 100L));
		} catch (final DamagedInstallException e) {
			LOG.error(e.getMessage(), e);

			InstallationUpdater.writeFailureFile(e.getLogMessage(), this.updaterDir, e);

			this.callbacks.showExit(e.getMessage(),
					e.getDetails() + "\n\n"
							+ "For more information check:\n\n"
							+ PathUtils.getNonBreakingName(this.logFile));
			return;
		} catch (final IOException e) {
			LOG.error(e.getMessage(), e);

			InstallationUpdater.writeFailureFile("building new installation failed", this.updaterDir, e);

			this.callbacks.showExit("Building new installation failed.",
					"Make sure, there are no processes which might block the Updater to access " + PathUtils.getNonBreakingName(tempDir)
							+ "\n\nDetails:\n\n"
							+ e.getMessage()
							+ "\n\nFor more information check:\n\n"
							+ PathUtils.getNonBreakingName(this.logFile));
			return;
		}
		// new installation is ready

		this.callbacks.showActivating();

		// wait up to 10 seconds until the checker reports readiness
		waitUntilReady();

		// activate new installation
		renameWithRetry(this.appDir, backupDir, this.callbacks, "Activating new installation failed.",
				"Please finish all processes which might lock"
						+ "\n\n" + PathUtils.getNonBreakingName(this.appDir)
						+ "\n\nand thus prevent it to be renamed to"
						+ "\n\n" + PathUtils.getNonBreakingName(backupDir),
				this.updaterDir);

		renameWithRetry(tempDir, this.appDir, this.callbacks, "Activating new installation failed.",
				"Please finish all processes which might lock"
						+ "\n\n" + PathUtils.getNonBreakingName(tempDir)
						+ "\n\nand thus prevent it to be renamed to"
						+ "\n\n" + PathUtils.getNonBreakingName(this.appDir)
						+ "\n\nNote:"
						+ "\n\n" + PathUtils.getNonBreakingName(tempDir)
						+ "\n\ncontains the ready prepared new " + AppLocations.getSecondaryPath() + " installation"
						+ " which you may manually move to"
						+ "\n\n" + PathUtils.getNonBreakingName(this.appDir)
						+ "\n\nas well.",
				this.updaterDir);

		this.callbacks.showFinished();
		this.callbacks.showCleaning();

		// delete old installation files
		final boolean failed = deleteOldInstallation(backupDir,
				filesToDelete, foldersToDelete,
				RangedProgressMonitor.subRange(monitor, 90L, 100L));
		if (failed) {
			this.callbacks.showInfo("Cleaning up old installation failed.",
					"Certain files could not be removed from\n\n"
							+ PathUtils.getNonBreakingName(backupDir)
							+ "\n\nNevertheless the new " + AppLocations.getSecondaryPath() + " installation is fully functional.");
		} else {
			// check whether some other files were found in old installation
			if (backupDir.isDirectory()) {
				this.callbacks.showInfo("Old installation has not been removed due to changes.",
						"There have been unexpected changes to previously installed files. These changes have been backed up to\n\n"
								+ PathUtils.getNonBreakingName(backupDir));
			}
		}

		// new application is ready
		monitor.setProgress(100L, 100L);

		// almost done
		final File doneMarker = InstallationUpdater.writeFailureFile("almost done", this.updaterDir, null);

		// launch NorteRex
		try {
			launchExplorer(this.appDir, installation);
		} catch (final IOException e) {
			LOG.error(e.getMessage(), e);

			InstallationUpdater.writeFailureFile("launching application failed", this.updaterDir, e);

			if (doneMarker != null) {
				//noinspection ResultOfMethodCallIgnored
				doneMarker.delete();
			}

			this.callbacks.showExit("Launching " + AppLocations.getSecondaryPath() + " failed.",
					"The installation at"
							+ "\n\n" + PathUtils.getNonBreakingName(this.appDir)
							+ "\n\nis ready prepared, however launching " + AppLocations.getSecondaryPath()
							+ " failed du to following problem:"
							+ "\n\n" + e.getMessage());
			return;
		}
		try {
			InstallationUpdater.markSuccess(this.updaterDir);
		} catch (final IOException e) {
			LOG.error(e.getMessage(), e);
			InstallationUpdater.writeFailureFile("creating success file failed", this.updaterDir, e);
			return;
		}

		ThreadUtils.sleepSeconds(2.0);
	}

	/**
	 * Polls the checker once per second, at most 10 times; the update goes on after about 10
	 * seconds even if the checker never reports ready.
	 */
	private void waitUntilReady() {
		for (int i = 0; i < 10; i++) {
			if (this.checker.isReady()) {
				return;
			}
			ThreadUtils.sleepSeconds(1.0);
		}
	}

	private static ChangeSets computeChanges(@NotNull final File installation,
			@NotNull final InstanceLock checker,
			@NotNull final UpdateManifest newInstallation,
			@NotNull final ProgressMonitor monitor,
			final CancelToken cancelToken)
			throws IOException, CancelledException {
		// map existing files to checksums
		final File checksumsFile = Bootloader.getChecksumsFile(installation);
		final File realChecksumsFile;
		if (!checksumsFile.isFile()) {
			if (!Platform2.isMac()) {
				throw new IOException("Checksums file '" + PathUtils.getNonBreakingName(checksumsFile) + "' does not exist.");
			}

			final File alternativeChecksumsFile = new File(installation, checksumsFile.getName());
			if (!alternativeChecksumsFile.isFile()) {
				throw new IOException("Checksums files '" + PathUtils.getNonBreakingName(checksumsFile)
						+ "' '" + PathUtils.getNonBreakingName(alternativeChecksumsFile) + "' do not exist.");
			}
			realChecksumsFile = alternativeChecksumsFile;
		} else {
			realChecksumsFile = checksumsFile;
		}
		final Map<File, String> fileToChecksum = new HashMap<>();

		try (final BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(realChecksumsFile), StandardCharsets.UTF_8))) {
			for (String text = reader.readLine(); text != null; text = reader.readLine()) {
				final List<String> parts = TextUtils.splitWithDelimiters(text, "\t", false);
				if (parts.size() != 2) {
					throw new IOException("Checksums file '" + PathUtils.getNonBreakingName(realChecksumsFile) + "': invalid line '" + text + "'.");
				}

				final String checksum = parts.get(0);
				final String repoPath = parts.get(1);

				final File f = new File(installation, repoPath);
				fileToChecksum.put(f, checksum);
			}
		}

		// go through installation
		final List<UnixPath> filesToCopy = new ArrayList<>();
		final List<UnixPath> filesToDelete = new ArrayList<>();
		final List<UnixPath> foldersToDelete = new ArrayList<>();
		final Set<UnixPath> filesToPreserve = new HashSet<>();
		for (final File file : new ProgressIterable<File>(FileUtils2.listRecursive(installation, Integer.MAX_VALUE), monitor)) {
			// The current lock file is skipped so it is neither checksummed nor scheduled for
			// deletion while it is held.
			if (file.equals(checker.getLockFile())) {
				// current lock file -> ignore!
				continue;
			}

			CancelledException.throwIfCancelled(cancelToken);

			final UnixPath repoPath = Assertions.checkNotNull(PathUtils2.relativize(installation, file));	// not null as all files are in subdirectories installation
			filesToPreserve.add(repoPath);

			if (file.isDirectory()) {
				// this folder was found
				monitor.setText(DialogStrings.appendEllipsis("Checking " + repoPath.withoutLeadingSlash()));
				foldersToDelete.add(repoPath);
				continue;

			} else if (file.equals(realChecksumsFile)) {
				filesToDelete.add(repoPath);
				continue;
			}

			// check: does checksum match
			final String currentChecksum = checksumOf(file);
			final String newChecksum = fileToChecksum.get(file);
			// A file with no recorded checksum was not installed by the previous version.
			// Skip-pattern matches are deleted. Copy-pattern matches are carried over unless the
			// new version ships an identical file. Any other file is left in place and ends up
			// preserved.
			if (newChecksum == null) {
				// this file was not present in previous installation

				// check whether this is an ignorable file
				if (matchesAny(repoPath, newInstallation.getSkipPatterns())) {
					LOG.info("Skipping '" + file + "'.");

					filesToDelete.add(repoPath);
					continue;

				}

				// check whether this is a file (or directory) to be copied from
				if (matchesAny(repoPath, newInstallation.getCopyPatterns())) {
					// check whether this is file is pre-existing in new installation
					final ControlEntry entry = newInstallation.getFile(repoPath);
					if (entry != null) {
						if (!Objects.equals(checksumOf(file), entry.getChecksum())) {
							LOG.warn("Found new local file '" + file + "' which will be present in new installation, but differs.");
						} else {
							LOG.info("Found new local file '" + file + "' which will be present in new installation and is equal.");

							filesToDelete.add(repoPath);		// delete as it is identical and also present in new version!
						}
					} else {
						filesToCopy.add(repoPath);
						filesToDelete.add(repoPath);
					}
				}

				continue;

			} else if (Objects.equals(newChecksum, currentChecksum)) {
				filesToDelete.add(repoPath);

			} else {
				// file has changed since installation of old program version

				// mark directory structure up to this file as "to preserve"
				File parent = file.getParentFile();
				while (parent != null && !parent.equals(installation)) {
					foldersToDelete.remove(Assertions.checkNotNull(PathUtils2.relativize(installation, parent)));
					// Walking up from the changed file to the installation root removes every
					// ancestor folder from foldersToDelete, so the directory chain that holds a
					// modified file survives cleanup inside the backup directory.
					parent = parent.getParentFile();
				}
			}
		}

		filesToCopy.sort(PathComparator.PARENT_FIRST);
		filesToDelete.sort(PathComparator.PARENT_FIRST);
		foldersToDelete.sort(PathComparator.PARENT_FIRST);

		// foldersToDelete must be reversed after the parent-first sort so children come before
		// parents; deleting only empty directories then lets a parent become empty once its
		// children are gone.
		Collections.reverse(foldersToDelete);	// AFTER sorting!

		// Every path seen during the walk starts here; removing the copy, delete and folder lists
		// leaves the paths that are neither, and these are returned as the files to preserve.
		final Set<UnixPath> pathsToDelete = new HashSet<>(filesToPreserve);		// now contains ALL paths
		pathsToDelete.removeAll(filesToCopy);
		pathsToDelete.removeAll(filesToDelete);
		pathsToDelete.removeAll(foldersToDelete);

		return new ChangeSets(filesToCopy, filesToDelete,
				CollectionUtils.sortedCopy(pathsToDelete, PathComparator.PARENT_FIRST),
				foldersToDelete);
	}

	@NotNull
	private static String checksumOf(final File file) throws IOException {
		// Retries up to 100 times. The delay is 2^counter ms capped at 100 ms, giving 4 ms, 8 ms,
		// and so on up to 64 ms, then 100 ms per retry, which is roughly 10 seconds in all.
		int counter = 1;
		while (true) {
			try {
				return Bootloader.computeChecksum(file);
			} catch (final IOException e) {
				if (counter > 100) {
					throw e;
				}
				LOG.error("Try #" + counter + ": could not determine SHA of '" + file.getAbsolutePath() + "'.");
				counter++;
				ThreadUtils.sleepSeconds(Math.min(100.0, Math.pow(2.0, counter)) / 1000.0);
			}
		}
	}

	private static void writeChecksums(final File checksumsFile, final List<ControlEntry> entries) throws FileNotFoundException {

		// The entries are sorted so the checksums file is written in a stable order.
		final List<ControlEntry> sortedEntries = CollectionUtils.sortedCopy(entries, (o1, o2) -> PathComparator.PARENT_FIRST.compareKeys(((ControlEntry) o1).getPath(), ((ControlEntry) o2).getPath()));

		try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(checksumsFile), StandardCharsets.UTF_8))) {
			for (final ControlEntry entry : sortedEntries) {
				if (entry.getFileType() == FileType.ARCHIVE) {
					// archives have no checksum entry
					continue;
				}
				out.println(entry.getChecksum() + '\t' + entry.getPath().withoutLeadingSlash());
			}
		}
	}

	private static void verifyInstallation(final File installation, final List<ControlEntry> fileEntries, final ProgressMonitor monitor)
			throws IOException {
		UnixPath lastParent = null;

		for (final ControlEntry entry : new ProgressIterable<>(fileEntries, monitor)) {
			if (entry.getFileType() == FileType.ARCHIVE) {
				// archives are not verified
				continue;
			}

			final UnixPath path = entry.getPath();
			final UnixPath parent = path.requireParent();
			if (lastParent == null || !lastParent.equals(parent)) {
				lastParent = parent;
				monitor.setText(DialogStrings.appendEllipsis("Verifying " + parent.withoutLeadingSlash()));
			}
			final File file = new File(installation, path.withoutLeadingSlash());
			// A symbolic link counts as present even if its target is not a regular file.
			if (!file.isFile() && !Files.isSymbolicLink(file.toPath())) {
				throw new DamagedInstallException("Verifying new installation failed",
						"verifying installation failed: file '" + path.withoutLeadingSlash() + "' does not exist",
						"File '" + PathUtils.getNonBreakingName(file) + "' does not exist.",
						null,
						false, true);
			}

			if (!Objects.equals(checksumOf(file), entry.getChecksum())) {
				throw new DamagedInstallException("Verifying new installation failed",
						"verifying installation failed: file '" + path.withoutLeadingSlash() + "' checksum does not match",
						"Checksum for '" + PathUtils.getNonBreakingName(file) + "' does not match.",
						null,
						false, true);
			}
		}
	}

	private static void buildInstallation(final File installDir, final File newInstallDir,
			final File updaterDir,
			final List<ControlEntry> fileEntries, final File repoDir,
			final List<UnixPath> filesToCopy,
			final TaskContext settings,
			final ProgressMonitor monitor)
			throws IOException {
		if (!newInstallDir.isDirectory()) {
			final String appName = AppLocations.getSecondaryPath();

			final File parent = newInstallDir.getParentFile();
			if (parent != null) {
				InstallationUpdater.checkAndUpdate(parent, appName);
			}

			try {
				FileUtils2.ensureDirectory(newInstallDir);
			} catch (final IOException e) {
				if (Platform2.isMac()
						|| Platform2.isLinux()) {
					LOG.error(e.getMessage(), e);
					throw new DamagedInstallException(
							"Directory '" + PathUtils.getNonBreakingName(newInstallDir) + "' could not be created.",
							"building new installation failed (target dir could not be created)",
							"This is most likely caused by " + appName + " not requesting administrator privileges for running this updater process. To workaround this problem,"
									+ "\n\n(1) you may start " + appName + " as administrator for one time to perform the upgrade or"
									+ "\n\n(2) you may temporarily change file system permissions, so " + appName
									+ " is able to create a new directory in " + PathUtils.getNonBreakingName(installDir.getParentFile())
									+ " and it can change file system permissions of this newly created directory or"
									+ "\n\n(3) you download and install a fresh bundle from the website.",
							e, false, true);
				}

				throw e;
			}
		}

		for (final ControlEntry entry : new ProgressIterable<>(fileEntries,
				RangedProgressMonitor.scaledSubRange(monitor, 0L, 95L, 100L))) {
			final String repoName = entry.getRepoName();
			final FileType type = entry.getFileType();
			if (repoName == null) {
				Assertions.check(type == FileType.ARCHIVE_FILE
						|| type == FileType.ARCHIVE_LINK
						|| type == FileType.ARCHIVE_EXECUTABLE);
				// special pseudo-entry from archive -> ignore it
				continue;
			}
			final File source = new File(repoDir, repoName);
			final UnixPath path = entry.getPath();
			final File target = new File(newInstallDir, path.withoutLeadingSlash());

			final File parent = target.getParentFile();
			// Parents are created on demand because an entry may appear before anything else in
			// its directory.
			if (!parent.isDirectory()) {
				FileUtils2.ensureDirectory(parent);
			}

			if (type == FileType.ARCHIVE) {
				monitor.setText(DialogStrings.appendEllipsis("Deflating '" + path.withoutLeadingSlash() + "'"));

				final String[] commandLine;
				if (Platform2.isWindows()) {
					// On Windows the archive is copied under an ".exe" name and run with "x
					// -o<target>", so the archive extracts itself.
					final File cmd = FileUtils2.createTempFile("sy-" + path.getName(), ".exe", updaterDir);

					FileUtils2.copyFileWithRetry(source, cmd);

					commandLine = new String[]{cmd.getAbsolutePath(), "x", "-o" + target.getAbsolutePath()};
				} else if (Platform2.isMac() || Platform2.isLinux()) {
					final File cmd = FileUtils2.createTempFile("sy-" + path.getName(), ".tar.gz", updaterDir);

					FileUtils2.copyFileWithRetry(source, cmd);

					// The temporary archive gets the same owner and group as the updater
					// directory.
					final PosixFileAttributes attributes = Files.readAttributes(updaterDir.toPath(), PosixFileAttributes.class);
					InstallationUpdater.setOwnership(cmd, attributes.owner(), attributes.group(),
							true);

					FileUtils2.ensureDirectory(target);
					commandLine = new String[]{"tar", "-xzf", cmd.getAbsolutePath(), "-C", target.getAbsolutePath()};
				} else {
					throw new AppException();
				}

				final ProcessBuilder processBuilder = new ProcessBuilder();
				processBuilder.directory(updaterDir);
				processBuilder.command(commandLine);
				final Process process = processBuilder.start();

				// Both output streams are drained by separate tasks so the child process cannot
				// block on a full pipe while waitFor runs.
				settings.execute(new StreamReaderTask("out", process.getInputStream()));
				settings.execute(new StreamReaderTask("err", process.getErrorStream()));
				try {
					process.waitFor();
				} catch (final InterruptedException e) {
					throw new IOException(e);
				}
			} else if (type == FileType.FILE
					|| type == FileType.EXECUTABLE) {
				monitor.setText(DialogStrings.appendEllipsis("Copying '" + path.withoutLeadingSlash() + "'"));

				FileUtils2.copyFileWithRetry(source, target);
				if (type == FileType.EXECUTABLE
						&& !Platform2.isWindows()) {
					try {
						final Path path2 = target.toPath();
						final Set<PosixFilePermission> permissions = new HashSet<>(Files.getPosixFilePermissions(path2));
						// Execute bits are added only where read bits already exist, so an
						// rw-r----- file becomes rwxr-x---.
						if (permissions.contains(PosixFilePermission.OWNER_READ)) {
							permissions.add(PosixFilePermission.OWNER_EXECUTE);
						}
						if (permissions.contains(PosixFilePermission.GROUP_READ)) {
							permissions.add(PosixFilePermission.GROUP_EXECUTE);
						}
						if (permissions.contains(PosixFilePermission.OTHERS_READ)) {
							permissions.add(PosixFilePermission.OTHERS_EXECUTE);
						}
						Files.setPosixFilePermissions(path2, permissions);
					} catch (final UnsupportedOperationException e) {
						throw new IOException(e);
					}
				}
			}
		}

		for (final UnixPath path : new ProgressIterable<>(filesToCopy,
				RangedProgressMonitor.scaledSubRange(monitor, 95L, 100L, 100L))) {
			monitor.setText(DialogStrings.appendEllipsis("Copying '" + path.withoutLeadingSlash() + "'"));

			final File source = new File(installDir, path.withoutLeadingSlash());
			final File target = new File(newInstallDir, path.withoutLeadingSlash());

			final File parent = target.getParentFile();
			if (!parent.isDirectory()) {
				FileUtils2.ensureDirectory(parent);
			}

			// A preserved file that disappeared after the change computation is skipped rather
			// than failing the build.
			if (!source.exists()) {
				LOG.warn("File to copy '" + source + "' does not exist anymore -- ignoring it.");
				continue;
			}

			FileUtils2.copyFileWithRetry(source, target);
		}

		// try to fix directory ownership
		if (!Platform2.isWindows()) {
			final PosixFileAttributes attributes = Files.readAttributes(installDir.toPath(), PosixFileAttributes.class);
			InstallationUpdater.setOwnership(newInstallDir, attributes.owner(), attributes.group(), true);
		}
	}

	private static boolean deleteOldInstallation(final File installDir,
			final List<UnixPath> filesToDelete,
			final List<UnixPath> foldersToDelete,
			final ProgressMonitor monitor)
	{
		boolean failed = false;

		// first remove symlinks that might point to directories
		for (final UnixPath path : new ProgressIterable<>(
				new ArrayList<>(filesToDelete),
				RangedProgressMonitor.scaledSubRange(monitor, 0L, 20L, 100L))) {
			final File file = new File(installDir, path.withoutLeadingSlash());
			if (Files.isSymbolicLink(file.toPath())) {
				filesToDelete.remove(path);
				try {
					FileUtils2.deleteWithRetry(file);
					LOG.info("Deleted symlink " + file);
				} catch (final IOException e) {
					LOG.warn("Failed to delete symlink " + file + ": " + e.getMessage());
					failed = true;
				}
			}
		}

		for (final UnixPath path : new ProgressIterable<>(filesToDelete,
				RangedProgressMonitor.scaledSubRange(monitor, 20L, 95L, 100L))) {
			final File file = new File(installDir, path.withoutLeadingSlash());
			try {
				FileUtils2.deleteWithRetry(file);
				LOG.info("Deleted file " + file);
			} catch (final IOException e) {
				LOG.warn("Failed to delete file " + file + ": " + e.getMessage());
				failed = true;
			}
		}

		// ROOT is appended last so the backup directory itself is removed only when everything
		// below it is already gone; a surviving backup directory tells performUpdate that changed
		// files were kept.
		foldersToDelete.add(UnixPath.ROOT);
		for (final UnixPath path : new ProgressIterable<>(foldersToDelete,
				RangedProgressMonitor.scaledSubRange(monitor, 95L, 99L, 100L))) {
			final File directory = new File(installDir, path.withoutLeadingSlash());
			final String[] children = directory.list();
			// A null listing means the directory is missing or unreadable, and it is skipped
			// silently.
			if (children == null) {
				continue;
			}
			// Non-empty directories are kept on purpose, and failures here do not set failed, so
			// preserved files do not produce a cleanup warning.
			if (children.length > 0) {
				LOG.info("Could not delete non-empty directory " + directory);
				continue;
			}
			try {
				FileUtils2.deleteWithRetry(directory);
				LOG.info("Deleted directory " + directory);
			} catch (final IOException e) {
				LOG.warn("Failed to delete directory " + directory + ": " + e.getMessage());
			}
		}

		RangedProgressMonitor.scaledSubRange(monitor, 99L, 100L,100L).setProgress(0L, 0L);

		return failed;
	}

	private static void renameWithRetry(
			final File from, final File to,
			final StepCallbacks callbacks,
			final String message, final String hint,
			final File failureDirectory) {
		int failures = 0;
		boolean ok = false;
		// Each round tries the rename 10 times with delays of 10, 20, 40, 80, 160, 320, 640, 640
		// and 640 ms (about 2.5 seconds). After a failed round the user is prompted and a new
		// round starts, so this returns only after a successful rename.
		while (!ok) {
			int delay = 10;
			for (int i = 0; i < 10; i++) {
				if (from.renameTo(to)) {
					ok = true;
					break;
				}
				try {
					Thread.sleep(delay);
				} catch (final InterruptedException e1) {
					// ignore
				}
				if (delay < 500) delay = delay * 2;
			}
			if (!ok) {
				failures++;
				InstallationUpdater.writeFailureFile("move-retry-failure #" + failures, failureDirectory, null);

				callbacks.reportError(message, hint);
			}
		}
	}

	private static void launchExplorer(@NotNull final File bundle,
			@NotNull final UpdateManifest installation)
			throws IOException {
		// Launching happens only on Windows; on other platforms this returns without starting
		// anything.
		if (!Platform2.isWindows()) {
			return;
		}

		// only call explorer.exe on Windows!

		final String executable;
		// Windows 10 or later selects the 32-bit executable, and earlier versions select the
		// 64-bit one.
		if (Platform2.isWindows10OrLater()) {
			executable = installation.getExecutable32bit();
		} else {
			executable = installation.getExecutable64bit();
		}

		String executablePath = executable.replace("/", "\\");		// convert path to windows-style
		// The leading separator is removed so that File resolves the path relative to the bundle.
		if (executablePath.startsWith("\\")) {
			executablePath = executablePath.substring(1);
		}

		final File target = new File(bundle, executablePath);

		final ProcessBuilder processBuilder = new ProcessBuilder();

		processBuilder.directory(bundle);

		processBuilder.command("explorer.exe",
				target.getAbsolutePath());

		processBuilder.start();
	}

	private static boolean matchesAny(@NotNull final UnixPath repoPath, @NotNull final List<GlobMatcher> matchers) {
		for (final GlobMatcher matcher : matchers) {
			if (matcher.doesMatch(repoPath.withoutLeadingSlash())) {
				return true;
			}
		}
		return false;
	}
}
