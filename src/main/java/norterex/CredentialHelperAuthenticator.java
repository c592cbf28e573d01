/*
 * Wraps another command source so that a credential.helper warning is raised before the wrapped
 * command runs. run casts its environment argument to EnvironmentFactory and calls authenticate,
 * which first performs the check and then forwards all five arguments unchanged to the delegate,
 * returning its result. Failures in the check are logged, never propagated, so the delegate runs
 * regardless. getKeys simply forwards to the delegate.
 */
package norterex;

import java.io.File;
import java.util.Set;

import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.util.SystemReader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CredentialHelperAuthenticator implements CommandSource {
	final CommandSource delegate;
	final Config config;
	final GitRepoSnapshot repository;
	final ItemObserver notifier;

	CredentialHelperAuthenticator(CommandSource delegate, Config config, GitRepoSnapshot repository, ItemObserver notifier) {
		this.delegate = delegate;
		this.config = config;
		this.repository = repository;
		this.notifier = notifier;
	}

	@Override
	@NotNull
	public Set getKeys() {
		return this.delegate.getKeys();
	}

	@Nullable
	public EdtResult authenticate(@NotNull EnvironmentFactory environment, @NotNull OutputLineSink output, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor progress, @NotNull CancelToken cancelToken) throws NorteRexException {
		if (environment == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else if (output == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		} else if (changeListener == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		} else if (progress == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
		} else if (cancelToken == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
		} else {
			// Any NorteRexException from the check is only logged, because the delegated command
			// must still run.
			try {
				this.checkCredentialHelper();
			} catch (NorteRexException e) {
				Log.error(e.getMessage());
			}

			return this.delegate.run(environment, output, changeListener, progress, cancelToken);
		}
	}

	private void checkCredentialHelper() throws NorteRexException {
		File definingFile;
		try {
			// Looks up the file that sets credential.helper with no subsection. A lookup failure
			// is logged and no warning is raised, while a null result still yields a warning with
			// a generic location.
			definingFile = ConfigFiles.findFileDefiningValue("credential", (String) null, "helper", this.config);
		} catch (NorteRexException e) {
			Log.error(e.getMessage());
			return;
		}

		// The user-level git config file from JGit's SystemReader, which the warning names as the
		// place to add an override.
		File userConfigFile = SystemReader.getInstance().openUserConfig((Config) null, this.repository.getFs()).getFile();
		boolean systemConfig;
		// True when the normalised path contains /etc/: /etc/gitconfig gives true, while
		// C:\home\.gitconfig becomes C:/home/.gitconfig and gives false; a null file gives false.
		systemConfig = definingFile != null && definingFile.getPath().replace(File.separatorChar, '/').contains("/etc/");
		// The notification is closable, has severity WARNING and the id credential.helper, and
		// carries this wrapper as its owner.
		this.notifier.onCreate(new CredentialHelperWarning(this, "credential.helper", (String) null, "External Credentials Helper detected", Severity2.WARNING, (NotificationGroup) null, true, this.notifier, definingFile, systemConfig, userConfigFile));
	}

	@Override
	@Nullable
	public EdtResult run(@NotNull Object environment, @NotNull OutputLineSink output, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor progress, @NotNull CancelToken cancelToken) throws NorteRexException {
		if (environment == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else if (output == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		} else if (changeListener == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		} else if (progress == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
		} else if (cancelToken == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
		} else {
			// An environment that is not an EnvironmentFactory fails here with ClassCastException.
			return this.authenticate((EnvironmentFactory) environment, output, changeListener, progress, cancelToken);
		}
	}
}
