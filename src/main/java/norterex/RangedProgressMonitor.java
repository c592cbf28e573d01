/*
 * Maps a sub-task's progress into the share from/max to to/max of a parent monitor; text passes
 * straight through. The factories check their arguments and build the mapping, and the Started
 * variants also report 0 at once, which puts the parent at from/max.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RangedProgressMonitor implements ProgressMonitor {
	private static final Logger2 LOG = LoggerFactory.getLogger( "progress.range" );
	/**
	 * Set once, when the class is initialised, from the q.debugProgress system property.
	 */
	public static final boolean DEBUG_PROGRESS = SystemProps.getBooleanProperty( "q.debugProgress", false );

	/**
	 * One equal slot out of count: index 2 of 5 covers 2/5 to 3/5.
	 */
	public static ProgressMonitor subRange( @NotNull ProgressMonitor parent, long index, long count ){
		Assertions.check( index >= 0 );
		Assertions.check( index < count );

		return scaledSubRange( parent, index, index + 1, count );
	}

	public static ProgressMonitor subRangeStarted( @NotNull ProgressMonitor parent, long index, long count ){
		Assertions.check( index >= 0 );
		Assertions.check( index < count );

		ProgressMonitor subRange = subRange( parent, index, count );
		subRange.setProgress( 0, 1 );
		return subRange;
	}

	public static ProgressMonitor scaledSubRange( @NotNull ProgressMonitor parent, long from, long to, long max ){
		Assertions.check( from >= 0 );
		Assertions.check( to >= 0 );
		Assertions.check( max > 0 );
		Assertions.check( from <= to );

		RangedProgressMonitor monitor = new RangedProgressMonitor( parent, from, to, max );
		return monitor;
	}

	public static ProgressMonitor scaledSubRangeStarted( @NotNull ProgressMonitor parent, long from, long to, long max ){
		Assertions.check( from >= 0 );
		Assertions.check( to >= 0 );
		Assertions.check( max > 0 );
		Assertions.check( from <= to );

		ProgressMonitor subRange = new RangedProgressMonitor( parent, from, to, max );
		subRange.setProgress( 0, 1 );
		return subRange;
	}


	private final ProgressMonitor parent;
	private final long from;
	private final long to;
	private final long max;

	private RangedProgressMonitor( @NotNull ProgressMonitor parent, long from, long to, long max ){
		this.parent = parent;
		this.from = from;
		this.to = to;
		this.max = max;
	}


	@Override
	public void setText( String txt ){
		parent.setText( txt );
	}

	@Override
	public void setProgress( long value, long maxValue ){
		Assertions.check( value >= 0 );
		Assertions.check( maxValue >= 0 );
		Assertions.check( value <= maxValue );

		if( DEBUG_PROGRESS ){
			LOG.debug( "[from, to]/max: [" + from + ", " + to + "]/" + max + "; value/maxValue: " + value + "/" + maxValue + " - " + Debug.describe( this ) + ", parent: " + Debug.describe( parent ) );
		}

		// Example: from 1, to 2 and max 4, with child progress 1 of 2, give 3 of 8, halfway
		// between 1/4 and 2/4. A maxValue of 0 sends 0 of 0.
		long scaledValue = from*maxValue + value*(to - from);
		long scaledMaxValue = maxValue*max;
		// A negative or over-range pair, as long overflow can give, is logged as a warning and not
		// passed on.
		if( (scaledValue >= 0) && (scaledMaxValue >= 0) && (scaledValue <= scaledMaxValue) ){
			try {
				parent.setProgress( scaledValue, scaledMaxValue );
			} catch( RegistrationException e ){
				throw new RegistrationException( "[from=" + from + ", to=" + to + ", max=" + max + "] - (value=" + value + ", maxValue=" + maxValue + ")", e );
			}
		} else{
			LOG.warn( "ignored [from, to]/max: [" + from + ", " + to + "]/" + max + "; value/maxValue: " + value + "/" + maxValue  );
		}
	}
}
