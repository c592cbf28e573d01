/*
 * Push operation over a set of keys. For each changeset it is applied to, it runs a push through
 * the command session with the remote branch name, push type, target and force flag fixed at
 * construction. It then reports the changeset as changed. PushAllTask and PushSelectedTask build
 * it from dialog results.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PushOperation extends KeySetOperation
{
	protected void applyToFile(@NotNull final Changeset event, @NotNull final CommandSession session, @NotNull final OutputLineSink context, @NotNull final PathChangeListener listener, @NotNull final ProgressMonitor monitor, @NotNull final CancelToken cancelToken) throws NorteRexException
	{
		if (event == null) throw new IllegalArgumentException("Argument " + 0 + " for @NotNull parameter must not be null");
		if (session == null) throw new IllegalArgumentException("Argument " + 1 + " for @NotNull parameter must not be null");
		if (context == null) throw new IllegalArgumentException("Argument " + 2 + " for @NotNull parameter must not be null");
		if (listener == null) throw new IllegalArgumentException("Argument " + 3 + " for @NotNull parameter must not be null");
		if (monitor == null) throw new IllegalArgumentException("Argument " + 4 + " for @NotNull parameter must not be null");
		if (cancelToken == null) throw new IllegalArgumentException("Argument " + 5 + " for @NotNull parameter must not be null");
		Log.debug("Push " + event + "(pushType=" + pushType + ")");
		// The output mode comes from the sink, and the monitor and cancel token are handed to the
		// push command; an exception from push skips the notification below.
		session.push().push(branchName, force, target, pushType, context.getOutputMode(), monitor, cancelToken);
		// DepthLevel.INFINITY reports the change as unbounded so listeners refresh fully.
		listener.notifyChanged(event, DepthLevel.INFINITY, false);
	}

	/**
	 * Only keys and branchName are required; pushType and target are null for an
	 * all-local-branches push from PushDialog.
	 */
	public PushOperation(@NotNull final Set keys, @NotNull final String branchName, @Nullable final PushTarget pushType, @Nullable final MergeInfo target, final boolean force)
	{
		// super(keys) runs before the null check, so a null set reaches the base constructor
		// first.
		super(keys);
		if (keys == null) throw new IllegalArgumentException("Argument " + 0 + " for @NotNull parameter must not be null");
		if (branchName == null) throw new IllegalArgumentException("Argument " + 1 + " for @NotNull parameter must not be null");
		this.branchName = branchName;
		this.pushType = pushType;
		this.target = target;
		this.force = force;
	}

	private final String branchName;
  private final PushTarget pushType;
	private final MergeInfo target;
  private final boolean force;
}
