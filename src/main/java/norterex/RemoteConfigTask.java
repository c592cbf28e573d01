/*
 * Background command that applies edited remote settings to a repository. It can first check the
 * new fetch URL by running Git against it. It then writes the fetch URL, sets or removes the push
 * URL, stores the background fetch flag and reports the repository as changed.
 * RemotePropertiesAction.saveRemote builds it from the dialog's values and queues it, and the
 * queue calls run, which forwards to execute. All Git work happens inside one ClientEnvironment,
 * which is closed before the change notification.
 */
package norterex;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.StoredConfig;
import org.jetbrains.annotations.NotNull;

class RemoteConfigTask implements CommandSettings {
	RemoteConfigTask(RemotePropertiesAction owner, GitRepoSnapshot repository, boolean verify, RemoteLocation url, String remoteName, String pushUrl, RemoteLocation pushUri, RemoteUrlEntry remote, boolean keepSettings) {
		this.owner = owner;
		this.repository = repository;
		this.verify = verify;
		this.url = url;
		this.remoteName = remoteName;
		this.pushUrl = pushUrl;
		this.pushUri = pushUri;
		this.remote = remote;
		this.keepSettings = keepSettings;
	}

	final GitRepoSnapshot repository;

	final boolean verify;

	final RemoteLocation url;

	final String remoteName;

	final String pushUrl;

	final RemoteLocation pushUri;

	final RemoteUrlEntry remote;
	final boolean keepSettings;
	final RemotePropertiesAction owner;

	@Override
	@NotNull
	public Set getKeys() {
		Set keys = Collections.singleton(this.repository.getDirectory());
		if (keys == null) throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
		return keys;
	}

	@Override
	public EdtResult run(@NotNull Object service, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancel) {
		if (service == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {"0"}));
		if (outputSink == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {"1"}));
		if (changeListener == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {"2"}));
		if (monitor == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {"3"}));
		if (cancel == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {"4"}));
		// run only checks the arguments and casts the service; a service that is not an
		// EnvironmentFactory throws ClassCastException.
		return execute((EnvironmentFactory)service, outputSink, changeListener, monitor, cancel);
	}

	public EdtResult execute(@NotNull EnvironmentFactory serviceContext, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancel) {
		// Every Throwable, including NorteRexException from the config block and errors raised
		// while closing the environment, is rethrown unchanged through sneakyThrow.
		try {
			if (serviceContext == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {"0"}));
			if (outputSink == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {"1"}));
			if (changeListener == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {"2"}));
			if (monitor == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {"3"}));
			if (cancel == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {"4"}));
			// The environment is closed when this block ends, including on early return and on
			// failure, before the root change is reported.
			try(ClientEnvironment environment = serviceContext.createClientEnvironment(this.repository)) {
				// verify is true when the URL text was edited in the dialog. The check runs Git
				// against the new URL using the environment's directory, credentials provider and
				// cancel token.
				if (this.verify) {
					monitor.setText("Verifying '" + this.url.asString() + "'");
					RepositoryUtils.runGit(this.url, environment.getRepositoryDirectory(), environment.getGitCommand(), environment.getCredentialsProvider(), cancel);
				}

				// A cancel during or before verification returns before any config is written, and
				// no change notification is sent.
				if (cancel.isCancelled()) return null;
				// Marks one of two steps as done, that is, halfway.
				monitor.setProgress(1L, 2L);

				monitor.setText("Configuring remote repository");
				CommandListener commandListener = outputSink.getOutputMode();
				// The false flag writes the fetch URL; the push URL call below passes true.
				environment.getGitRemoteCommand().setUrl(this.remoteName, this.url, false, commandListener);
				// A null pushUrl means the dialog showed no push URL field, so the push URL config
				// is left untouched.
				if (this.pushUrl != null)
					// an empty push URL removes the separate push URL from the config
					if ("".equals(this.pushUrl)) {
						// The config is loaded before unset, so the removal and the save work on
						// the file's current contents.
						StoredConfig config = environment.getGitRepo().getConfig();
						try {
							config.load();
							config.unset("remote", this.remoteName, "pushurl");
							config.save();
						} catch (IOException|ConfigInvalidException iOException) {
							throw new NorteRexException(iOException);
						}
					} else {
						// pushUri is the parsed form of this non-empty pushUrl text, made in
						// saveRemote.
						environment.getGitRemoteCommand().setUrl(this.remoteName, this.pushUri, true, commandListener);
					}
				StoredConfig gitConfig = environment.getGitRepo().getConfig();
				// keepSettings carries the dialog's background poll checkbox state. It is stored
				// whether or not a push URL was given.
				BackgroundFetch.setBackgroundFetchEnabled(this.remote, gitConfig, this.keepSettings);
			}

			// Reached only when every config step succeeded, so a failed or cancelled task never
			// reports the repository root as changed.
			changeListener.notifyChanged(new RepoPath(this.repository, UnixPath.ROOT), DepthLevel.EMPTY, true);
			return null;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to T is not checked at run time, so checked throwables pass without a
		// throws clause. The RuntimeException return type lets callers write throw
		// sneakyThrow(...).
		throw (T) thrown;
	}
}
