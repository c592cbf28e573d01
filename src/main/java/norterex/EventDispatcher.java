/*
 * Delivers path events to listeners registered under dot-separated paths. fireEvent first widens
 * the fired paths with every registered path that is an ancestor or a descendant of one of them.
 * It then calls, in registration order, each listener whose own paths meet that widened set. Each
 * such listener is called once, and every listener of one event gets the same set object.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class EventDispatcher implements EventBus
{
	/**
	 * Listeners in registration order; a listener is appended only when its first path creates its
	 * set, so it appears here at most once.
	 */
	private final List listeners = new ArrayList<>();
	/**
	 * Maps each listener to the set of paths it registered; removeListener drops the whole set at
	 * once.
	 */
	private final Map listenerPaths = new HashMap<>();

	@Override
	public void addListener( @NotNull final String path, @NotNull final PathListener listener )
	{
		if( path == null ) throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", 0 ) );
		if( listener == null ) throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", 1 ) );

		Set paths = (Set)this.listenerPaths.get( listener );

		// The first path creates the set and records the listener; later paths only grow the set,
		// and a repeated path is ignored.
		if( paths == null )
		{
			paths = new HashSet<>();
			this.listenerPaths.put( listener, paths );
			this.listeners.add( listener );
		}

		paths.add( path );
	}

	@Override
	public void removeListener( @NotNull final PathListener listener )
	{
		if( listener == null ) throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", 0 ) );
		// The listener must already be registered, and all of its paths go with it because there
		// is no per-path removal.
		Assert.check( this.listeners.contains( listener ) );
		this.listeners.remove( listener );
		this.listenerPaths.remove( listener );
	}

	@Override
	public void fireEvent( @NotNull final String path, @NotNull final String... paths )
	{
		if( path == null ) throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", 0 ) );
		if( paths == null ) throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", 1 ) );
		// Holds every fired path plus its related registered paths. E.g. with "a", "a.b.c" and
		// "a.x" registered, firing "a.b" gives {a.b, a, a.b.c}; "a.x" is a sibling and stays out.
		final HashSet set = new HashSet();
		this.collectRelated( path, set );

		for( final String other : paths )
		{
			this.collectRelated( other, set );
		}

		// The loop runs over a fresh collection that is built before any listener is called.
		for( final PathListener listener : (Collection<PathListener>) listenersFor( set ) )
		{
			listener.event( set );
		}
	}

	/**
	 * Adds the path itself, even when no listener registered it, then tests every registered path
	 * of every listener in both directions.
	 */
	private void collectRelated( final String path, final Set events )
	{
		events.add( path );

		for( final Iterator iterator = this.listenerPaths.values().iterator(); iterator.hasNext(); )
		{
			for( final String other : (Set<String>) iterator.next() )
			{
				if( isChildPath( path, other ) )
				{
					events.add( other );
				}
				else if( isChildPath( other, path ) )
				{
					events.add( other );
				}
			}
		}
	}

	/**
	 * True when otherPath lies strictly below path. For path "a.b": "a.b.c" passes, "a.bc" fails
	 * the dot test, and "a.b" itself fails the length test.
	 */
	private boolean isChildPath( final String path, final String otherPath )
	{
		final int size = path.length();

		if( otherPath.length() <= size )
		{
			return false;
		}
		else if( otherPath.charAt( size ) != '.' )
		{
			return false;
		}
		else
		{
			return otherPath.startsWith( path );
		}
	}

	/**
	 * The break stops at a listener's first matching path, so that listener is added only once.
	 */
	private Collection listenersFor( final Set events )
	{
		final Collection listenerCollection = new ArrayList( this.listeners.size() );

		for( final PathListener listener : (List<PathListener>) this.listeners )
		{
			for( final String path : (Set<String>) this.listenerPaths.get( listener ) )
			{
				if( events.contains( path ) )
				{
					listenerCollection.add( listener );
					break;
				}
			}
		}

		return listenerCollection;
	}
}
