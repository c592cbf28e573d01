/*
 * Key-set operation that runs a strip through the command session for each changeset it is applied
 * to, using the key given at construction. The constructor passes the repository root to the base
 * class and keeps the key. Apart from their null checks, applyToFile uses only the session and the
 * sink's output mode, ignoring the changeset, listener, monitor and cancel token.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class KeyedOperation extends KeySetOperation
{
	protected void applyToFile(@NotNull final Changeset event, @NotNull final CommandSession session, @NotNull final OutputLineSink context, @NotNull final PathChangeListener listener, @NotNull final ProgressMonitor monitor, @NotNull final CancelToken cancelToken) throws NorteRexException
	{
		if (event == null) throw new IllegalArgumentException("Argument " + 0 + " for @NotNull parameter must not be null");
		if (session == null) throw new IllegalArgumentException("Argument " + 1 + " for @NotNull parameter must not be null");
		if (context == null) throw new IllegalArgumentException("Argument " + 2 + " for @NotNull parameter must not be null");
		if (listener == null) throw new IllegalArgumentException("Argument " + 3 + " for @NotNull parameter must not be null");
		if (monitor == null) throw new IllegalArgumentException("Argument " + 4 + " for @NotNull parameter must not be null");
		if (cancelToken == null) throw new IllegalArgumentException("Argument " + 5 + " for @NotNull parameter must not be null");
		final StripCommand commands = session.strip();
		// The same key is stripped on every call, whatever changeset is passed, and unlike
		// PushOperation no listener is notified afterwards.
		commands.strip(key, context.getOutputMode());
	}

	public KeyedOperation(@NotNull final RepositoryRoot repo, @NotNull final TextSource2 key)
	{
		// super runs before the null checks, as Java requires, so a null repo reaches the base
		// constructor before the check here throws.
		super(repo);
		if (repo == null) throw new IllegalArgumentException("Argument " + 0 + " for @NotNull parameter must not be null");
		if (key == null) throw new IllegalArgumentException("Argument " + 1 + " for @NotNull parameter must not be null");
		this.key = key;
	}

	private final TextSource2 key;

}
