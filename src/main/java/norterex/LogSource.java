/*
 * Immutable holder of a changeset; the constructor is private, so instances come only from of.
 */
package norterex;

public final class LogSource
{
	private final Changeset source;

	public static LogSource of(Changeset source)
	{
		return new LogSource(source);
	}

	private LogSource(Changeset source)
	{
		this.source = source;
	}

	public Changeset getSource()
	{
		return this.source;
	}
}
