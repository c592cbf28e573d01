/*
 * Adapts a LineSequenceComparator to the comparator and index-map interfaces the diff code uses,
 * checking for cancellation before each line comparison. Its static diff walks two mark arrays in
 * step. A stretch where both sides carry an equal mark becomes one chunk. A run of the next
 * differing mark is then taken, each side advancing on its own. Chunks come from the handler,
 * which may return null to drop a run.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The lines of two texts as a line diff compares them, every line taking part; and the split of
 * mark arrays into the runs of a diff.
 */
public class DiffSequence implements ElementComparator, DiffLines {

	/**
	 * Both arrays are read from index 0. The loop ends when neither current entry is a differing
	 * mark, which is expected only once both arrays are used up.
	 */
	public static List diff( String[] old, String[] updated, DiffHandler handler ){
		List chunks = new ArrayList();

		int indexOld = 0;
		int indexNew = 0;
		while( indexOld < old.length || indexNew < updated.length ){
			int startOld = indexOld;
			int startNew = indexNew;
			String equalInfo = null;
			// An equal run needs equal marks on both sides at once; if one side is equal and the
			// other not, the run ends.
			while( indexOld < old.length && indexNew < updated.length && handler.isEqual( old[indexOld] ) && handler.isEqual( updated[indexNew] ) ){
				equalInfo = old[indexOld];
				++indexOld;
				++indexNew;
			}

			if( (indexOld > startOld) || (indexNew > startNew) ){
				// The equal loop advances both indices together, so a non-empty equal run is
				// non-empty on both sides.
				Assertions.check( (indexOld > startOld) && (indexNew > startNew) );
				Assertions.check( equalInfo != null );
				Object chunk = handler.createChunk( startOld, indexOld - 1, startNew, indexNew - 1, equalInfo );
				if( chunk != null ){
					chunks.add( chunk );
				}
			}

			// skip diff
			int nextEqualOld = indexOld;
			int nextEqualNew = indexNew;
			String diffInfo;
			// The old side's mark is taken first; the new side's mark is used only when the old
			// side is equal or used up.
			if( nextEqualOld < old.length && !handler.isEqual( old[nextEqualOld] ) ){
				diffInfo = old[nextEqualOld];
			} else if( nextEqualNew < updated.length && !handler.isEqual( updated[nextEqualNew] ) ){
				diffInfo = updated[nextEqualNew];
			} else{
				Assert.check( (indexOld >= old.length) && (indexNew >= updated.length) );
				break;
			}


			// Each side advances on its own while it holds the same mark, so a run can be empty on
			// one side. Example: old marks E E D and new marks E E D D give an equal run 0-1 :
			// 0-1, then D at 2-2 : 2-3.
			while( isMatch( old, indexOld, diffInfo ) || isMatch( updated, indexNew, diffInfo ) ){
				if( isMatch( old, indexOld, diffInfo ) ){
					++indexOld;
				}
				if( isMatch( updated, indexNew, diffInfo ) ){
					++indexNew;
				}
			}

			if( (indexOld > nextEqualOld) || (indexNew > nextEqualNew) ){
				Object chunk = handler.createChunk( nextEqualOld, indexOld - 1, nextEqualNew, indexNew - 1, diffInfo );
				if( chunk != null ){
					chunks.add( chunk );
				}
			}
		}

		return chunks;
	}

	/**
	 * Compares by reference, so only the very String instance of the mark continues a run.
	 */
	private static boolean isMatch( Object[] seq, int index, Object current ){
		return (index < seq.length) && (seq[index] == current);
	}


	@NotNull
	private final LineSequenceComparator lines;
	@NotNull
	private final CancelChecker checker;

	/**
	 * Every comparison checks the checker first; a diff that is cancelled already is not set up.
	 */
	public DiffSequence( @NotNull LineSequenceComparator lines, @NotNull CancelChecker checker ) throws DiffCancelledException {
		checker.checkCancelled();
		this.lines = lines;
		this.checker = checker;
	}

	@NotNull
	public LineSequenceComparator getLines(){
		return lines;
	}

	@Override
	public int getLeftCount(){
		return lines.getLeftCount();
	}

	@Override
	public int getRightCount(){
		return lines.getRightCount();
	}

	@Override
	public boolean linesEqual( int leftIndex, int rightIndex ) throws DiffCancelledException {
		checker.checkCancelled();
		return lines.linesEqual( leftIndex, rightIndex );
	}

	@Override
	public boolean sameLeftLine( int index1, int index2 ) throws DiffCancelledException {
		checker.checkCancelled();
		return lines.sameLeftLine( index1, index2 );
	}

	@Override
	public boolean sameRightLine( int index1, int index2 ) throws DiffCancelledException {
		checker.checkCancelled();
		return lines.sameRightLine( index1, index2 );
	}

	@Override
	public int getOldCount(){
		return lines.getLeftCount();
	}

	@Override
	public int getNewCount(){
		return lines.getRightCount();
	}

	/**
	 * Both index maps are the identity, so mark arrays are indexed directly by line number.
	 */
	@Override
	public int getOldIndex( int index ){
		return index;
	}

	@Override
	public int getNewIndex( int index ){
		return index;
	}
}
