/*
 * Turns line comparisons into a list of differing runs. DiffRunner gets this object as its
 * listener, and markEqual flags matched lines in two mark arrays. DiffSequence.diff then splits
 * those arrays into runs, with this object as the handler. Runs marked "equal" come back as null
 * from toChunk and are left out, so the list holds only DiffChunk values for differing runs.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class DiffComputer implements DiffListener, DiffHandler {
	private final DiffSource source;
	private final DiffLines sequence;

	private final String[] oldMarks;
	private final String[] newMarks;
	private final int maxCost;


	/**
	 * Every entry starts as the same "different" literal, so any line never passed to markEqual
	 * ends up in a differing run.
	 */
	public static String[] createMarks( int length ){
		String[] marks = new String[length];
		for( int i = 0; i < marks.length; i++ ){
			marks[i] = "different";
		}
		return marks;
	}

	public DiffComputer( DiffSource source, DiffLines sequence ){
		// The two-argument form hands Integer.MAX_VALUE as maxCost to DiffRunner.
		this( source, sequence, Integer.MAX_VALUE );
	}

	public DiffComputer( DiffSource source, DiffLines sequence, int maxCost ){
		Assert.checkNotNull( source );
		Assert.checkNotNull( sequence );

		this.source = source;
		this.sequence = sequence;

		oldMarks = createMarks( sequence.getOldCount() );
		newMarks = createMarks( sequence.getNewCount() );
		this.maxCost = maxCost;
	}

	/**
	 * Ranges are inclusive and go through the DiffLines index maps. An index already marked equal
	 * fails the assertion, so each line is matched at most once.
	 */
	@Override
	public void markEqual( int indexA, int indexA2, int indexB, int indexB2 ){
		for( int i = indexA; i <= indexA2; i++ ){
			Assert.check( !isEqual( oldMarks[sequence.getOldIndex( i )] ) );
			oldMarks[sequence.getOldIndex( i )] = "equal";
		}

		for( int i = indexB; i <= indexB2; i++ ){
			Assert.check( !isEqual( newMarks[sequence.getNewIndex( i )] ) );
			newMarks[sequence.getNewIndex( i )] = "equal";
		}
	}

	@Override
	public boolean isEqual( @NotNull String info ){
		return "equal".equals( info );
	}

	/**
	 * An equal mark gives null, which diff leaves out of its list; any other mark becomes the
	 * chunk's text.
	 */
	public DiffChunk toChunk( int startOld, int endOld, int startNew, int endNew, @NotNull String info ){
		if( isEqual( info ) ){
			return null;
		}
		return new DiffChunk( info, startOld, endOld, startNew, endNew );
	}

	public List compute() throws DiffCancelledException {
		// Marking must finish before the marks are read; cancellation may abort via
		// DiffCancelledException.
		new DiffRunner( source, this, maxCost ).run();
		return DiffSequence.diff( oldMarks, newMarks, this );
	}


	@SuppressWarnings( "UnusedReturnValue" )
	private static String[] validate( String[] array1 ){
		for( String item : array1 ){
			Assertions.checkNotNull( item );
		}

		return array1;
	}


	@Override
	public Object createChunk( int startOld, int endOld, int startNew, int endNew, @NotNull String info ){
		return toChunk( startOld, endOld, startNew, endNew, info );
	}

}
