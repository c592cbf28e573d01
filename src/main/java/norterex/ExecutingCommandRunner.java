/*
 * Adapts a CommandRunner2 and a fixed target into a ContextCommand. When executed, it passes the
 * monitor, cancel token and dialog parent to the runner along with the stored target and returns
 * the runner's result. Exceptions from the runner reach the caller unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ExecutingCommandRunner extends ContextCommand {
	private final CommandRunner2 runner;
	private final Object target;

	public ExecutingCommandRunner( @NotNull CommandRunner2 runner,
	                               Object target,
	                               @NotNull EdtHolder callback )
	{
		// The callback is handed to the superclass before this constructor checks it for null.
		super( callback );
		if ( runner == null )
		{
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
		}
		if ( callback == null )
		{
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "2" ) );
		}
		this.runner = runner;
		// The target is not null-checked and is passed as given to every run.
		this.target = target;
	}

	@Override
	protected EdtResult executeWith( @NotNull ProgressMonitor monitor,
	                                        @NotNull CancelToken token,
	                                        @NotNull DialogParent dialogParent
	) throws NorteRexException
	{
		if ( monitor == null )
		{
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
		}
		if ( token == null )
		{
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "1" ) );
		}
		if ( dialogParent == null )
		{
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "2" ) );
		}
		return runner.run( target, monitor, token, dialogParent );
	}
}
