/*
 * Background command that renames a remote in one repository. The task queue calls run, which
 * checks the arguments and forwards to execute. execute opens a ClientEnvironment for the
 * repository held by the owning callback, renames the remote from the callback's oldName to
 * newName, closes the environment and reports the repository root as changed.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class RenameRemoteTask implements CommandSettings {
	RenameRemoteTask(RenameRemoteCallback owner, String newName) {
		this.owner = owner;
		this.newName = newName;
	}

	final String newName;

	final RenameRemoteCallback owner;

	@Override
	@NotNull
	public Set getKeys() {
		// The key is the repository directory, read through the callback, the same key that
		// RemoteConfigTask uses.
		Set keys = Collections.singleton(this.owner.repository.getDirectory());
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
		// A service that is not an EnvironmentFactory fails this cast with ClassCastException.
		return execute((EnvironmentFactory)service, outputSink, changeListener, monitor, cancel);
	}

	public EdtResult execute(@NotNull EnvironmentFactory serviceContext, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancel) {
		if (serviceContext == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {"0"}));
		if (outputSink == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {"1"}));
		if (changeListener == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {"2"}));
		if (monitor == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {"3"}));
		if (cancel == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {"4"}));

		// If the rename throws, the environment is still closed and the exception leaves execute,
		// so no change notification is sent.
		try(ClientEnvironment environment = serviceContext.createClientEnvironment(this.owner.repository)) {
			environment.getGitRemoteCommand().rename(this.owner.oldName, this.newName, outputSink.getOutputMode());
		}

		changeListener.notifyChanged(new RepoPath(this.owner.repository, UnixPath.ROOT), DepthLevel.EMPTY, true);
		return null;
	}
}
