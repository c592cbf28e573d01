/*
 * An optional timer that periodically marks every visible repository as changed. start does
 * nothing when the configured delay is 0; otherwise the constructor schedules a
 * PeriodicalRefreshTask that calls refreshOpenRepositories. That method acts only while an
 * IndexedProject frame, or with ForActiveLogProperty on a LogView4 frame, has the active shell.
 */
package norterex;

import java.util.Collection;
import java.util.Set;

import com.miratra.q.core.prop.BooleanProperty;

import org.jetbrains.annotations.NotNull;

public final class PeriodicalRefresh
{

	private static final Logger2 LOG = LoggerFactory.getLogger( "norterex.repository.periodicalRefresh" );

	/**
	 * Read once when the class loads and converted from seconds to milliseconds, so 30 becomes
	 * 30000.
	 */
	private static final int delayMillis = new PeriodicalRefreshDelayProperty().getValue() * 1000;
	private static final BooleanProperty forActiveLogProperty = new ForActiveLogProperty();

	private final ClientContext repositories;
	private final FrameManager workspace;

	public static void start( @NotNull ClientContext repositories, @NotNull FrameManager workspace )
	{
		if ( repositories == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );

		if ( workspace == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "1" ) );

		if ( delayMillis == 0 )
			return;

		new PeriodicalRefresh( repositories, workspace );
	}

	private PeriodicalRefresh( @NotNull ClientContext repositories, @NotNull FrameManager workspace )
	{
		super();

		if ( repositories == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );

		if ( workspace == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "1" ) );

		this.repositories = repositories;
		this.workspace = workspace;

		new PeriodicalRefreshTask( this, delayMillis, true ).reschedule();
	}

	final void refreshOpenRepositories()
	{
		final CancelCallback result = new CancelCallback();
		// Frames are inspected on the UI thread through syncExec, so this call blocks until the
		// check finishes; the holder carries the answer back.
		UiThread.syncExec( () -> {
			for ( ContentFrame frame : workspace.getFrames() )
			{
				// && binds tighter than ||, so an active IndexedProject frame always qualifies,
				// while a LogView4 frame also needs the property.
				if ( DpiUtil.isActiveShell( frame.getShell() ) &&
					 (frame instanceof IndexedProject ||
					  forActiveLogProperty.getValue() && frame instanceof LogView4) )
				{
					result.set( true );
					break;
				}
			}
		} );

		if ( !result.get() )
			return;

		LOG.debug( "Firing all open repositories as changed." );

		Set<Repository> repos = repositories.getRepositories();
		for ( Repository repo : repos )
		{
			if ( !repo.isVisible() )
				continue;

			FileMonitorController.fileChanged( repo.getAbsoluteDirectory(), DepthLevel.INFINITY );
		}

		FileMonitorController.refreshAll();

	}

}
