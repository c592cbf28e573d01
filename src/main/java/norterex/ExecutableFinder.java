/*
 * Searches the machine for Git and Mercurial executables and turns what it finds into the setup
 * dialog's apply action. run probes Git first and Mercurial second, each on its own sub-range of
 * the progress monitor. Each search checks the path already held in its setting first. It then
 * walks a platform-specific list of directories built from PATH, fixed install locations and the
 * application's data directory. Each candidate is verified by running it, and failures are logged
 * and skipped so they do not stop the search.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ExecutableFinder implements Task3 {
	private static final Logger2 log = LoggerFactory.getLogger("norterex.setup");
	private final VcsLocatorDialog context;
	private final InstallLayout paths;
	private final TaskContext options;
	private final LicenseAgreementPage page;
	private final GitSettings2 gitPathStore;
	private final HgExecutableSetting hgPathStore;
	private final boolean flag;
	private final DialogParent parentShell;

	public ExecutableFinder(VcsLocatorDialog context, InstallLayout paths, TaskContext options, LicenseAgreementPage page, GitSettings2 gitPathStore, HgExecutableSetting hgPathStore, boolean flag, DialogParent parentShell) {
		this.context = context;
		this.paths = paths;
		this.options = options;
		this.page = page;
		this.gitPathStore = gitPathStore;
		this.hgPathStore = hgPathStore;
		this.flag = flag;
		this.parentShell = parentShell;
	}

	@Override
	public EdtResult run(@NotNull ProgressMonitor pm, @NotNull CancelToken ct) {
		try {
			File gitExecutable = this.findGitExecutable(RangedProgressMonitor.subRangeStarted(pm, 0L, 2L));
			BlockSplit hgProbe = this.findHgExecutable(RangedProgressMonitor.subRangeStarted(pm, 1L, 2L));
			File hgExecutable = hgProbe != null ? (File) hgProbe.getFirst() : null;
			MercurialConfig hgConfig = hgProbe != null ? (MercurialConfig) hgProbe.getSecond() : null;
			// hgExecutable and hgConfig are both null when no Mercurial was found; the false
			// argument and flag are passed through unchanged.
			return this.context.createApplyAction(gitExecutable, false, hgExecutable, hgConfig, this.flag);
		} finally {
			// This is in a finally block, so the license page is marked accepted even when a
			// search throws. It runs synchronously on the UI thread and is skipped once the dialog
			// shell is disposed.
			UiThread.syncExecUnlessDisposed(() -> {
				this.page.setAccepted(true);
			}, this.context.getShell());
		}
	}

	@Nullable
	private File findGitExecutable(ProgressMonitor pm) {
		// Holds at most one entry: the first executable whose version passes isValidVersion. The
		// stored Git path is tried before any search directory.
		List _git_systemIds = new ArrayList<>();
		File file = this.gitPathStore.getGitExe();
		if (file != null) {
			BlockSplit probe = probeGit(file, this.options, pm, this.parentShell);
			if (probe != null && (Boolean) probe.getSecond()) {
				_git_systemIds.add(probe.getFirst());
			}
		}

		List<String> repoPaths = TextUtils.splitWithDelimiters(TextUtils.trimToEmpty(System.getenv("PATH")), File.pathSeparator, false);
		// Empty PATH entries are removed here, so they are never probed.
		CollectionUtils.removeAllEqual(repoPaths, "");
		if (Platform2.hasSlashSeparator()) {
			if (Platform2.isLinux() && new File("/.flatpak-info").exists()) {
				// Every insert goes to index 0, so the last one added ends up first. The order
				// becomes /app/bin, /var/run/host/usr/bin, /var/run/host/usr/local/bin,
				// /var/run/host/usr/local/git/bin, then the PATH entries.
				repoPaths.add(0, "/var/run/host/usr/local/git/bin");
				repoPaths.add(0, "/var/run/host/usr/local/bin");
				repoPaths.add(0, "/var/run/host/usr/bin");
				repoPaths.add(0, "/app/bin");
			} else {
				// Same reversed insertion: /usr/bin, /usr/local/bin, /usr/local/git/bin, then
				// PATH.
				repoPaths.add(0, "/usr/local/git/bin");
				repoPaths.add(0, "/usr/local/bin");
				repoPaths.add(0, "/usr/bin");
			}

			// The data directory's git/bin is appended, so it is tried after everything else.
			addInstallSubdir(this.paths, "git/bin", repoPaths);
		} else if (Platform2.isWindows()) {
			String programFiles = TextUtils.trimToNull(System.getenv("ProgramFiles"));
			if (programFiles != null) {
				repoPaths.add(0, new File(programFiles, "Git/bin").getAbsolutePath());
			}

			if (WindowsRegistry.isJnaAvailable()) {
				// Registry values go to the front after the Program Files entry, so they are
				// probed before it, and the InstallPath value ends up first.
				String installLocation = WindowsRegistry.readRegistryString("SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Git_is1", "InstallLocation");
				if (installLocation != null) {
					log.debug("Found registry entry 1: " + installLocation);
					repoPaths.add(0, new File(installLocation, "bin/git.exe").getAbsolutePath());
				}

				String installPath = WindowsRegistry.readRegistryString("SOFTWARE\\GitForWindows", "InstallPath");
				if (installPath != null) {
					log.debug("Found registry entry 2: " + installPath);
					repoPaths.add(0, installPath);
				}
			}

			addInstallSubdir(this.paths, "git/bin", repoPaths);
		}

		List<File> otherGitExecutables = new ArrayList<>();
		Iterator iter = new ProgressIterator(repoPaths, pm);
		while (iter.hasNext()) {
			String entry = (String) iter.next();
			File dir = new File(entry);
			if (!this.isUsableDirectory(dir)) {
				continue;
			}

			File candidate = resolveExecutable("git", dir);
			log.debug("Testing for " + candidate);
			// /usr/bin/git only counts if a real Git installation exists as well
			if (Platform2.isMac10_9OrLater() && "/usr/bin/git".equals(candidate.getAbsolutePath())) {
				String localGit = "/usr/local/git/bin/git";
				String xcodeGit = "/Library/Developer/CommandLineTools/usr/bin/git";
				if (!new File("/usr/local/git/bin/git").canExecute() && !new File("/Library/Developer/CommandLineTools/usr/bin/git").canExecute()) {
					log.debug(candidate.getAbsolutePath() + " skipped, because neither " + "/usr/local/git/bin/git" + " nor " + "/Library/Developer/CommandLineTools/usr/bin/git" + " exist and hence Git seems not yet installed");
					continue;
				}
			}

			// The first valid-version candidate becomes the preferred one only if the stored path
			// did not already supply one. Every other verified candidate is kept as an
			// alternative. For example, on Windows a Git 2.10 passes the 1.8.2 minimum checked in
			// open but not the 2.16 validVersion, so it lands in otherGitExecutables.
			BlockSplit probe = probeGit(candidate, this.options, pm, this.parentShell);
			if (probe != null) {
				if (_git_systemIds.isEmpty() && (Boolean) probe.getSecond()) {
					_git_systemIds.add(probe.getFirst());
					continue;
				}
				otherGitExecutables.add((File) probe.getFirst());
			}
		}

		File gitExecutable;
		// Without a valid-version executable, the first alternative is promoted and removed from
		// the list. Only when nothing verified at all does the method return null, leaving the
		// setting untouched.
		if (_git_systemIds.size() > 0) {
			gitExecutable = (File) _git_systemIds.get(0);
		} else {
			if (otherGitExecutables.size() <= 0) {
				return null;
			}

			gitExecutable = otherGitExecutables.remove(0);
		}

		this.gitPathStore.setGitExe(gitExecutable);
		this.gitPathStore.setRepositoryPaths(otherGitExecutables);
		return gitExecutable;
	}

	@Nullable
	private BlockSplit findHgExecutable(ProgressMonitor pm) {
		// A successful probe of the stored path wins over anything found in the search.
		BlockSplit result = null;
		File file = this.hgPathStore.getExe();
		if (file != null) {
			result = probeHg(file, this.options, pm);
		}

		// Empty entries are kept here, but they are relative and so are rejected by
		// isUsableDirectory.
		List<String> repoPaths = TextUtils.splitWithDelimiters(TextUtils.trimToEmpty(System.getenv("PATH")), SystemProps.getSystemProperty("path.separator"), false);
		if (Platform2.hasSlashSeparator()) {
			repoPaths.add(0, "/usr/local/bin");
			repoPaths.add(0, "/usr/bin");
		} else if (Platform2.isWindows()) {
			String programFiles = TextUtils.trimToNull(System.getenv("ProgramFiles"));
			if (programFiles != null) {
				repoPaths.add(0, new File(programFiles, "Mercurial").getAbsolutePath());
			}
		}

		addInstallSubdir(this.paths, "Mercurial", repoPaths);
		Iterator iter = new ProgressIterator(repoPaths, pm);
		while (iter.hasNext()) {
			String entry = (String) iter.next();
			File dir = new File(entry);
			if (!this.isUsableDirectory(dir)) {
				continue;
			}

			File candidate = resolveExecutable("hg", dir);
			log.debug("Testing for " + candidate);
			BlockSplit probe = probeHg(candidate, this.options, pm);
			if (probe != null) {
				if (result == null) {
					result = probe;
				}

				// Each hit is written to the setting, but the write after the loop puts back the
				// path read at the start.
				this.hgPathStore.setExe((File) probe.getFirst());
			}
		}

		this.hgPathStore.setExe(file);
		return result;
	}

	/**
	 * Relative entries such as "." and paths that are not existing directories are rejected, and
	 * the reason is logged.
	 */
	private boolean isUsableDirectory(File dir) {
		if (!dir.isAbsolute()) {
			log.debug("Skipping path entry '" + dir + "' (not absolute)");
			return false;
		} else if (!dir.isDirectory()) {
			log.debug("Skipping path entry '" + dir + "' (no directory)");
			return false;
		} else {
			return true;
		}
	}

	@Nullable
	private static BlockSplit probeGit(File exe, TaskContext options, ProgressMonitor pm, DialogParent parentRef) {
		if (!exe.isFile()) {
			return null;
		} else {
			try {
				pm.setText("Testing " + exe);
				String value = GitVerificationTask.open(exe, options, parentRef).getValue(true);
				boolean validVersion = value != null && GitVerificationTask.isValidVersion(value);
				return new BlockSplit(exe, validVersion);
			} catch (NorteRexException e) {
				log.debug(e.getMessage());
				return null;
			}
		}
	}

	@Nullable
	private static BlockSplit probeHg(File exe, TaskContext options, ProgressMonitor pm) {
		if (!exe.isFile()) {
			return null;
		} else {
			try {
				pm.setText("Testing " + exe);
				MercurialVersionCheck.validateExecutable(exe, options);
				return new BlockSplit(exe, (new MercurialCommand(exe, options)).getConfig((File) null));
			} catch (NorteRexException e) {
				log.debug(e.getMessage());
				return null;
			}
		}
	}

	private static void addInstallSubdir(InstallLayout paths, String subdir, List<String> repoPaths) {
		repoPaths.add((new File(paths.getDataDir(), subdir)).getAbsolutePath());
	}

	/**
	 * On Windows, hg in C:\Tools resolves to C:\Tools\hg.exe; elsewhere the name is used
	 * unchanged.
	 */
	private static File resolveExecutable(String cmd, File path) {
		if (Platform2.isWindows()) {
			cmd = cmd + ".exe";
		}

		return new File(path, cmd);
	}
}
