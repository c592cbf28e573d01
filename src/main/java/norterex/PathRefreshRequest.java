/*
 * Value holding a path, a depth level and an auto-refresh flag. The constructor rejects a null
 * path or level, so both getters return non-null values.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class PathRefreshRequest {
	private final UnixPath command;
	private final DepthLevel state;
	private final boolean autoRefresh;

	/**
	 * Fields are final and set only here, so a request cannot change after construction.
	 */
	public PathRefreshRequest( @NotNull UnixPath command,
	                       @NotNull DepthLevel state,
	                       boolean autoRefresh )
	{
		if ( command == null )
		{
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
		}
		if ( state == null )
		{
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "1" ) );
		}
		this.command = command;
		this.state = state;
		this.autoRefresh = autoRefresh;
	}

	@NotNull
	public UnixPath getCommand()
	{
		UnixPath command = this.command;
		if ( command == null )
		{
			throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
		}
		return command;
	}

	@NotNull
	public DepthLevel getState()
	{
		DepthLevel state = this.state;
		if ( state == null )
		{
			throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
		}
		return state;
	}

	public boolean isAutoRefresh()
	{
		return autoRefresh;
	}
}
