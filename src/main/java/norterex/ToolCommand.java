/*
 * Holds an external command and its parameter template, persists both as strings, and launches
 * them as a process. execute is the UI entry point: it calls start and turns I/O failures into an
 * error dialog. start builds the argument vector with buildCommandLine, which substitutes
 * variables through the Converter. It then configures and starts a ProcessBuilder and waits only
 * if asked.
 */
package norterex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ToolCommand implements Persistable
{
	private static final Logger2 LOG = LoggerFactory.getLogger( "sc.externalTool" );

	@Nullable
	private String command;

	@Nullable
	private String parameters;

	@SuppressWarnings("RedundantIfStatement")
	@Override
	public boolean equals( Object o )
	{
		if ( this == o )
		{
			return true;
		}
		if ( o == null || getClass() != o.getClass() )
		{
			return false;
		}

		final ToolCommand that = (ToolCommand)o;

		if ( !Objects.equals( command, that.command ) )
		{
			return false;
		}
		if ( !Objects.equals( parameters, that.parameters ) )
		{
			return false;
		}

		return true;
	}

	@SuppressWarnings("NonFinalFieldReferencedInHashCode")
	@Override
	public int hashCode()
	{
		int result = command != null ? command.hashCode() : 0;
		result += 31;
		return result + (parameters != null ? parameters.hashCode() : 0);
	}

	@Override
	public String toString()
	{
		return "Command: " + command + ", parameters: " + parameters;
	}

	@Nullable
	public String getCommand()
	{
		return command;
	}

	public void setCommand( @Nullable String command )
	{
		this.command = command;
	}

	/**
	 * Replaces a null field with an empty string and keeps that value. A call can therefore change
	 * what equals, hashCode and writeTo see afterwards.
	 */
	@NotNull
	public String getParameters()
	{
		if ( this.parameters == null )
		{
			this.parameters = "";
		}

		final String parameters = this.parameters;
		if ( parameters == null )
		{
			throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
		}
		return parameters;
	}

	public Set getParameterNames()
	{
		final Set<String> names = new HashSet<>();

		// A parameter text that fails to parse yields an empty set, because names are added only
		// after extraction succeeds.
		try
		{
			List<String> variables = VariableTemplate.extractVariableNames( getParameters() );
			names.addAll( variables );
		}
		catch ( ParseException ignored )
		{
		}

		return names;
	}

	public void setParameters( @Nullable String parameters )
	{
		this.parameters = parameters;
	}

	/**
	 * Returns false after showing an error dialog and true once the process has started. A wait of
	 * true waits up to Long.MAX_VALUE milliseconds; false does not wait at all.
	 */
	public boolean execute( @NotNull Converter converter, boolean wait, String title, @Nullable File base, @Nullable ObjectConsumer callback, @NotNull DialogParent context, @NotNull TaskContext taskContext )
	{
		try
		{
			assert converter != null;
			assert taskContext != null;
			assert context != null;
			start( converter, callback, wait
					? Long.MAX_VALUE
					: null, null, base, taskContext );
		}
		catch ( FileNotFoundException fnf )
		{
			// The subtype is caught first, so a missing command gets its own fallback text that
			// names the command.
			String message = fnf.getMessage();
			message = message != null
					? message
					: "'" + command + "' could not be invoked.";
			Dialogs.showErrorAsync( title, message, null, false, context );
			return false;
		}
		catch ( IOException ioe )
		{
			String message = ioe.getMessage();
			message = message != null
					? message
					: "An I/O error has occurred.";
			Dialogs.showErrorAsync( title, message, null, false, context );
			return false;
		}

		return true;
	}

	public void start( @NotNull Converter converter, @Nullable ObjectConsumer callback, @Nullable Long wait, @Nullable String pathPrefix, @Nullable File base, @NotNull TaskContext context )
			throws IOException
	{
		assert converter != null;
		assert context != null;

		final String[] command = buildCommandLine( converter );

		final ProcessBuilder pb = new ProcessBuilder( command );

		final String newPath = pathPrefix;
		if ( newPath != null )
		{
			FileUtils2.prependToPath( newPath, pb );
		}

		// The callback receives the process environment map before start, so it can add or change
		// variables for the child process.
		final ObjectConsumer c = callback;
		if ( c != null )
		{
			c.consume( pb.environment() );
		}

		// A null base leaves the working directory as that of the current process.
		pb.directory( base );

		FileUtils2.logCommand( pb, LOG );

		final Process process;
		try
		{
			process = pb.start();
		}
		catch ( FileNotFoundException e )
		{
			// FileNotFoundException is rethrown as its own type so execute can tell it apart from
			// other failures. An IllegalArgumentException from start becomes an IOException.
			throw new FileNotFoundException( e.getLocalizedMessage() );
		}
		catch ( IOException | IllegalArgumentException e )
		{
			throw new IOException( e.getLocalizedMessage() );
		}

		ProcessStreamEater.eat( process, context );

		// A null wait returns right after start. Otherwise waitFor is bounded in milliseconds,
		// only the outcome is logged, and an interrupt is turned into an IOException.
		if ( wait != null )
		{
			try
			{
				LOG.info( "Waiting for process" );
				final boolean finished = process.waitFor( wait, TimeUnit.MILLISECONDS );
				if ( finished )
				{
					int result = process.exitValue();
					LOG.info( "Process result: " + result );
				}
				else
				{
					LOG.info( "Process has not yet exited." );
				}
			}
			catch ( InterruptedException e )
			{
				throw new IOException( e.getLocalizedMessage() );
			}
		}
	}

	@NotNull
	public String[] buildCommandLine( Converter converter ) throws IOException
	{
		// A null or blank command fails before any substitution.
		if ( TextUtils.trimToNull( command ) == null )
		{
			throw new IOException( "Command not specified." );
		}
		String resolved;
		try
		{
			resolved = VariableTemplate.substituteVariables( command, converter );
		}
		catch ( ParseException ex )
		{
			throw new IOException( ex );
		}

		final List<String> lst = new ArrayList<>();

		// On the Mac, an absolute path to an existing .app directory is launched through open -a.
		// For example, /tools/Merge.app gives /usr/bin/open, -a, /tools/Merge.app, followed by the
		// split parameters.
		if ( Platform2.isMac() && resolved.startsWith( "/" ) && resolved.endsWith( ".app" ) && new File( resolved ).isDirectory() )
		{
			if ( LOG.isDebugEnabled() )
			{
				LOG.info( "Mac .app/ detected: prefixing with 'open -a'" );
			}
			lst.add( "/usr/bin/open" );
			lst.add( "-a" );
		}

		lst.add( resolved );

		try
		{
			// The parameters are split by VariableTemplate with the same converter and appended
			// after the command.
			lst.addAll( VariableTemplate.splitWithVariables( getParameters(), converter, null ) );
		}
		catch ( ParseException e )
		{
			throw new IOException( e.getLocalizedMessage() );
		}

		final String[] command = new String[lst.size()];
		lst.toArray( command );

		if ( LOG.isDebugEnabled() )
		{
			LOG.info( "command line (" + command.length + " entries):" );
			for ( int i = 0; i < command.length; i++ )
			{
				LOG.info( i + ": " + command[i] );
			}
		}

		final String[] commandLine = command;
		if ( commandLine == null )
		{
			throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
		}
		return commandLine;
	}

	@Override
	public void writeTo( @NotNull ValueWriter w )
	{
		w.putString( "command", command );
		w.putString( "parameters", parameters );
	}

	@Override
	public void readFrom( @NotNull ValueReader r ) throws DataException
	{
		command = r.getString( "command", null );
		parameters = r.getString( "parameters", null );
	}
}
