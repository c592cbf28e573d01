/*
 * Signals a problem with an external executable. The two factory messages are marked user-visible.
 * A wrapped throwable keeps its message and cause but is not marked user-visible.
 */
package norterex;

public final class ExecutableException extends NorteRexException
{
	private final boolean userVisible;

	public static ExecutableException notConfigured( final String executableName )
	{
		return new ExecutableException( "The '" + executableName + "' executable has not been configured in the Preferences.", true );
	}

	public static ExecutableException notFound( final String executableName )
	{
		return new ExecutableException( "The '" + executableName + "' executable configured in the Preferences does not exist.", true );
	}

	public static ExecutableException describe( final Throwable thrown )
	{
		return new ExecutableException( thrown );
	}

	private ExecutableException( final String message, final boolean showInDialog )
	{
		super( message );
		this.userVisible = showInDialog;
	}

	private ExecutableException( final Throwable thrown )
	{
		// Takes over the cause's message, which Throwable allows to be null.
		super( thrown.getMessage(), thrown );
		this.userVisible = false;
	}

	public boolean isUserVisible()
	{
		return this.userVisible;
	}
}
