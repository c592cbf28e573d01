/*
 * Verifies Git and Mercurial executables and maps the outcome to a UI result. The static open and
 * verify check a Git executable's reported version against a minimum and Cygwin rules, and the
 * executable search uses them too. The instance runs as a task for the chosen paths. It returns a
 * result that reports the first failure, or completes the step with the Mercurial configuration.
 */
package norterex;

import java.io.File;
import java.security.AccessController;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitVerificationTask extends ActionSupport {
	private static final Logger2 LOG = LoggerFactory.getLogger("norterex.git");
	private static String minimumVersion;
	public static final String validVersion;
	final boolean systemGitEnabled;
	final File gitExecutable;
	final File hgExecutable;
	final VcsLocatorDialog dialog;
	final Runnable runnable;
	private final TaskContext settings;

	public static GitExecutable open(File gitExecutable, TaskContext settings, @Nullable DialogParent ownerRef) throws NorteRexException {
		GitExecutable command = new GitExecutable(gitExecutable, settings, NullScriptRunner.INSTANCE, CommandExecutor.DUMMY);
		verify(command, ownerRef);
		return command;
	}

	public static void verify(GitExecutable command, @Nullable DialogParent ownerRef) throws NorteRexException {
		// The cached value is the version string; null means none could be obtained, which counts
		// as not being a Git executable.
		String version = command.getCachedValue();
		if (version == null) {
			command.logConfigs();
			throw new NorteRexException("Git executable is not valid.", "'" + command.getDirectory() + "' seems to be no valid Git executable. Git version " + minimumVersion + " or newer is required.\n\nEven if the Git executable is valid, there are a couple of possible mis-configurations which result in improper behavior of 'git --version'; for details refer e.g. to:\n\n[http://stackoverflow.com/questions/3431361 stackoverflow.com/questions/3431361]", true);
		} else {
			// For example, 1.8.1 fails against the default minimum 1.8.2, while 1.8.2 itself
			// passes.
			if (Boolean.valueOf(StringUtil.isVersionBefore(version, minimumVersion))) {
				command.logConfigs();
				throw new NorteRexException("Git executable is too old.", "'" + command.getDirectory() + "' is of version " + version + ", but at least version " + minimumVersion + " or newer is required.");
			}

			// Cygwin Git is rejected unless cygpath.exe is on PATH. If it is on PATH, verification
			// still succeeds, with a synchronous warning only when an owner is given.
			if (Platform2.isWindows() && command.isCygwin()) {
				if (!isCygwinOnPath()) {
					throw new NorteRexException("Cygwin must be on the PATH.", "Your are about to use Cygwin Git. To have this working, the Cygwin Git installation must be on the PATH.");
				}

				if (ownerRef != null) {
					Dialogs.showErrorSync("Git Version Verification", "The specified Git executable seems to be Cygwin Git.", "It is not recommended to use Cygwin Git in combination with " + AppLocations.getSecondaryPath() + " because of significant refresh performance problems. Please use msysgit instead.", true, ownerRef);
				}
			}

			command.logConfigs();
		}
	}

	public static boolean isValidVersion(@NotNull String v) {
		return StringUtil.isVersionAtLeast(v, validVersion);
	}

	public GitVerificationTask(@Nullable File gitExecutable, boolean systemGitEnabled, @Nullable File hgExecutable, @NotNull VcsLocatorDialog dialog, @NotNull Runnable runnable, @NotNull TaskContext settings, @NotNull EdtHolder callback) {
		super(callback);
		// At least one executable is required; the page asks for confirmation instead of creating
		// this task when both are null.
		Assertions.check(gitExecutable != null || hgExecutable != null);
		this.gitExecutable = gitExecutable;
		this.systemGitEnabled = systemGitEnabled;
		this.hgExecutable = hgExecutable;
		this.dialog = dialog;
		this.runnable = runnable;
		this.settings = settings;
	}

	@Override
	protected EdtResult executeWith(@NotNull ProgressMonitor pm, @NotNull CancelToken taskRef, @NotNull DialogParent parentRef) {
		// Git is checked before Mercurial, so a Git failure is reported even if Mercurial would
		// also fail.
		if (this.gitExecutable != null) {
			try {
				GitExecutable executable = open(this.gitExecutable, this.settings, parentRef);
				// With systemGitEnabled set, the executable must also report a Git-Flow version.
				if (this.systemGitEnabled && GitFlowRunner.getFlowVersion(executable) == null) {
					return new GitFlowMissingAction(this);
				}
			} catch (NorteRexException e) {
				String message = e.getMessage();
				return new GitVerifyReporter(this, message, e);
			}
		}

		MercurialConfig hgConfig;
		if (this.hgExecutable != null) {
			try {
				MercurialVersionCheck.validateExecutable(this.hgExecutable, this.settings);
				hgConfig = new MercurialCommand(this.hgExecutable, this.settings).getConfig((File) null);
			} catch (NorteRexException e) {
				String message = e.getMessage();
				return new HgVerifyReporter(this, message, e);
			}
		} else {
			hgConfig = null;
		}

		// Reached only when every given executable verified; hgConfig is null when no Mercurial
		// path was given.
		return new ReviewActionCompletion(this, hgConfig);
	}

	private static boolean isCygwinOnPath() {
		// PATH is read inside doPrivileged and split on ';', which is safe since only the Windows
		// branch calls this. A missing variable yields false.
		String pathVar = (String) AccessController.doPrivileged(new LibraryPathReader());
		if (pathVar == null) {
			return false;
		} else {
			String[] dirs;
			int count = (dirs = pathVar.split(";")).length;

			for(int i = 0; i < count; ++i) {
				String dir = dirs[i];
				if ((new File(dir, "cygpath.exe")).isFile()) {
					return true;
				}
			}

			return false;
		}
	}

	static {
		// Setting the allowReallyOldGitVersions property lowers the minimum to 1.7.9. On Windows
		// validVersion is 2.16 either way; elsewhere it equals the minimum, so any version verify
		// accepts is also valid.
		if (SystemProps.getBooleanProperty("allowReallyOldGitVersions", false)) {
			LOG.info("Allowing really old Git versions.");
			minimumVersion = "1.7.9";
		} else {
			minimumVersion = "1.8.2";
		}

		validVersion = Platform2.isWindows() ? "2.16" : minimumVersion;
	}
}
