/*
 * Runs commands and refresh bookkeeping for the log window. It acts as its own session factory:
 * create asks the resolver for a session on the repository, and encodeKey and encodeRequest both
 * hand back this object. After a run, buildFinisher supplies a TaskFinisher, which reads the
 * listener and autoRefresher fields.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class ResolveTask extends RefreshOwner implements SessionFactory, CommandHost
{
	/**
	 * Package-visible, like listener, so TaskFinisher can switch auto refresh on and off and
	 * report to the listener.
	 */
	final AutoRefresher autoRefresher;
	private final RevisionResolver resolver;
	private final EdtHolder callback;
	final RefreshListener listener;

	public ResolveTask(@NotNull TaskRunner3 runner, @NotNull RevisionResolver resolver, @NotNull EdtHolder callback, @NotNull RefreshListener listener, @NotNull CommandOutputManager outputManager, @NotNull AutoRefresher autoRefresher)
	{
		super(runner, callback, outputManager);

		if (runner == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		}

		if (resolver == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
		}

		if (callback == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
		}

		if (listener == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"3"}));
		}

		if (outputManager == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"4"}));
		}

		if (autoRefresher == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"5"}));
		}

		this.resolver = resolver;
		this.callback = callback;
		this.listener = listener;
		this.autoRefresher = autoRefresher;
	}

	@Override
	protected RefreshFinisher buildFinisher(Set set, CommandSource source)
	{
		// Every run gets a new finisher, whatever the changed set or command source.
		return new TaskFinisher(this);
	}

	@NotNull
	@Override
	public CommandSession create(@NotNull RepositoryRoot repository)
	{
		if (repository == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		}

		// The resolver gets the repository, the value 0 and the callback's shell source; a null
		// session becomes an IllegalStateException.
		final CommandSession result = resolver.resolve(repository, 0, callback.asShellSource());
		if (result == null)
		{
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}

		return result;
	}

	/**
	 * Ignores the runner and returns this factory; encodeRequest relies on it.
	 */
	protected SessionFactory asHandler(CommandRunner2 commandRunner)
	{
		return this;
	}

	@Override
	protected SessionFactory encodeKey(CommandSource source)
	{
		return this;
	}

	@Override
	protected Object encodeRequest(CommandRunner2 commandRunner)
	{
		return asHandler(commandRunner);
	}
}
