/*
 * Takes an ordered list of DiffChunk runs and returns a new list. trimCommon first drops lines
 * equal on both sides at run edges, and mergeAdjacent joins runs that touch. A backward pass then
 * walks the runs front to back, moving each one upward. A forward pass walks them back to front,
 * moving each one downward, and its result is reversed into order and trimmed again. Both passes
 * build their result by appending and check each run only against the last run appended, so runs
 * must stay sorted and non-overlapping. Line equality comes from the ElementComparator, and the
 * SlidePreference picks among equivalent positions.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

// Shifts diff chunks along repeated lines to the position preferred by a SlidePreference.
public class DiffSlider {

	/**
	 * Runs must be sorted with a gap on both sides, as the assertions check. Two runs touching on
	 * both sides become one that keeps the first run's text. Example: [0-1 : 0-0] then [2-3 : 1-2]
	 * gives [0-3 : 0-2].
	 */
	public static List mergeAdjacent( List toMerge ){
		List merged = new ArrayList();
		for( Object elem : toMerge ){
			DiffChunk next = (DiffChunk)elem;
			if( merged.isEmpty() ){
				merged.add( next );
				continue;
			}

			DiffChunk prev = (DiffChunk)merged.get( merged.size() - 1 );
			Assert.check( (prev.getEndOld() < next.getStartOld()) );
			Assert.check( (prev.getEndNew() < next.getStartNew()) );

			if( (prev.getEndOld() + 1 == next.getStartOld()) && (prev.getEndNew() + 1 == next.getStartNew()) ){
				merged.remove( merged.size() - 1 );
				DiffChunk combinedDiff = new DiffChunk( prev.getText(), prev.getStartOld(), next.getEndOld(), prev.getStartNew(), next.getEndNew() );
				merged.add( combinedDiff );
				continue;
			}

			merged.add( next );
		}

		return merged;
	}


	private final SlidePreference preference;
	private final ElementComparator sequences;

	public DiffSlider( ElementComparator sequences, SlidePreference preference ){
		Assert.checkNotNull( sequences );

		this.sequences = sequences;
		this.preference = preference;
	}

	public List slide( List diffs ) throws DiffCancelledException {
		// An empty input returns an immutable empty list; otherwise each stage builds a new list.
		if( diffs.isEmpty() ){
			return Collections.emptyList();
		}
		diffs = trimCommon( diffs );
		diffs = mergeAdjacent( diffs );

		List backward = new ArrayList();
		for( int index = 0; index < diffs.size(); index++ ){
			DiffChunk diff = (DiffChunk)diffs.get( index );
			// The following run is only shown to the preference; this pass does not move it.
			DiffChunk next = (index < (diffs.size() - 1)) ? (DiffChunk)diffs.get( index + 1 ) : null;
			slideBackward( diff, next, backward );
		}
		diffs = backward;

		List forward = new ArrayList();
		List reversed = CollectionUtils.reversed( diffs );
		for( int index = 0; index < reversed.size(); index++ ){
			DiffChunk diff = (DiffChunk)reversed.get( index );
			// next is taken from the reversed list, so it follows the reversed order used for
			// diff.
			DiffChunk next = (index < (reversed.size() - 1)) ? (DiffChunk)reversed.get( index + 1 ) : null;
			slideForward( diff, next, forward );
		}
		diffs = CollectionUtils.reversed( forward );
		diffs = trimCommon( diffs );
		return diffs;
	}


	/**
	 * Appends origin to diffs at its preferred upward position. prev is the run appended last, so
	 * on both sides start must stay above prev's end + 1.
	 */
	private void slideBackward( DiffChunk origin, @Nullable DiffChunk next, List diffs ) throws DiffCancelledException {
		DiffChunk best;
		while( true ){
			DiffChunk prev = (diffs.size() > 0) ? (DiffChunk)diffs.get( diffs.size() - 1 ) : null;
			int startOld = (prev != null) ? prev.getEndOld() : -1;
			int startNew = (prev != null) ? prev.getEndNew() : -1;

			best = origin;
			DiffChunk diff = DiffChunk.copy( best );

			Assert.check( diff.getStartOld() > startOld );
			Assert.check( diff.getStartNew() > startNew );
			Assert.check( (diff.getStartOld() <= diff.getEndOld()) || (diff.getStartNew() <= diff.getEndNew()) );
			// Unchanged lines between neighbouring runs pair one to one, so the gap is the same
			// size on both sides.
			Assertions.check( (prev == null) || ((diff.getStartOld() - prev.getEndOld()) == (diff.getStartNew() - prev.getEndNew())) );
			Assertions.check( (next == null) || ((next.getStartOld() - diff.getEndOld()) == (next.getStartNew() - diff.getEndNew())) );

			while( (diff.getStartOld() > (startOld + 1)) && (diff.getStartNew() > (startNew + 1))
					&& ((diff.getStartOld() > diff.getEndOld()) || sequences.sameLeftLine( diff.getStartOld() - 1, diff.getEndOld() ))
					&& ((diff.getStartNew() > diff.getEndNew()) || sequences.sameRightLine( diff.getStartNew() - 1, diff.getEndNew() )) ){
				// Only the copy moves, so origin keeps its place while best records the preferred
				// position.
				DiffChunk.shift( diff, -1 );
				if( preference.isBetter( best, diff, prev, next ) ){
					best = DiffChunk.copy( diff );
				}
			}

			// When the slide ends right against prev on both sides, a joined run from prev's start
			// to this run's end is tried. If the preference takes it over origin, prev is removed
			// and the loop repeats with the joined run as origin.
			if( (prev != null) && (diff.getStartOld() == (startOld + 1)) && (diff.getStartNew() == (startNew + 1)) ){
				DiffChunk newDiff = new DiffChunk( prev.getText(), prev.getStartOld(), diff.getEndOld(), prev.getStartNew(),
						diff.getEndNew() );
				if( preference.isBetter( origin, newDiff, prev, next ) ){
					diff = newDiff;
					diffs.remove( diffs.size() - 1 );
					origin = diff;
					continue;
				}
			}
			break;
		}

		// Origin is appended when best equals it by value, so a run that did not move keeps its
		// own object.
		if( (best == origin) || DiffChunk.sameAs( best, origin ) ){
			diffs.add( origin );
		} else{
			diffs.add( best );
		}
	}


	/**
	 * Mirror of slideBackward, run on the reversed list. prev is the run appended last, which lies
	 * after origin in the text, so the limit is prev's start, or the line counts when there is
	 * none. A run moves down while the line after its end equals its start line.
	 */
	private void slideForward( DiffChunk origin, @Nullable DiffChunk next, List diffs ) throws DiffCancelledException {
		DiffChunk best;
		while( true ){
			DiffChunk prev = (diffs.size() > 0) ? (DiffChunk)diffs.get( diffs.size() - 1 ) : null;
			int startOld = (prev != null) ? prev.getStartOld() : sequences.getLeftCount();
			int startNew = (prev != null) ? prev.getStartNew() : sequences.getRightCount();

			best = origin;
			DiffChunk diff = DiffChunk.copy( best );

			Assert.check( diff.getEndOld() < startOld );
			Assert.check( diff.getEndNew() < startNew );
			Assert.check( (diff.getStartOld() <= diff.getEndOld()) || (diff.getStartNew() <= diff.getEndNew()) );

			Assertions.check( (next == null) || ((diff.getStartOld() - next.getEndOld()) == (diff.getStartNew() - next.getEndNew())) );
			Assertions.check( (prev == null) || ((prev.getStartOld() - diff.getEndOld()) == (prev.getStartNew() - diff.getEndNew())) );

			while( (diff.getEndOld() < (startOld - 1)) && (diff.getEndNew() < (startNew + 1))
					&& ((diff.getStartOld() > diff.getEndOld()) || sequences.sameLeftLine( diff.getStartOld(), diff.getEndOld() + 1 ))
					&& ((diff.getStartNew() > diff.getEndNew()) || sequences.sameRightLine( diff.getStartNew(), diff.getEndNew() + 1 )) ){
				DiffChunk.shift( diff, 1 );
				// next and prev are swapped, so the preference still gets the earlier run as prev
				// and the later run as next, in text order.
				if( preference.isBetter( best, diff, next, prev ) ){
					best = DiffChunk.copy( diff );
				}
			}

			// Joining here spans from this run's start to the end of prev, the run that follows in
			// the text.
			if( (prev != null) && (diff.getEndOld() + 1 == startOld) && (diff.getEndNew() + 1 == startNew) ){
				DiffChunk newDiff =
						new DiffChunk( prev.getText(), diff.getStartOld(), prev.getEndOld(), diff.getStartNew(), prev.getEndNew() );
				if( preference.isBetter( origin, newDiff, next, prev ) ){
					diff = newDiff;
					diffs.remove( diffs.size() - 1 );

					origin = diff;
					continue;
				}
			}
			break;
		}
		if( (best == origin) || DiffChunk.sameAs( best, origin ) ){
			diffs.add( origin );
		} else{
			diffs.add( best );
		}
	}


	/**
	 * Strips lines equal on both sides from the front, then from the back, of each run. A run left
	 * empty on both sides is dropped, and a run that needed no trimming is kept as the same
	 * object. Example: old 3-5 against new 3-6, with old 3 equal to new 3, becomes old 4-5 against
	 * new 4-6.
	 */
	private List trimCommon( List diffs ) throws DiffCancelledException {
		List result = new ArrayList();
		for( Object mod : diffs ){
			DiffChunk modification = (DiffChunk)mod;
			int beforeStart = modification.getStartOld();
			int beforeEnd = modification.getEndOld();
			int afterStart = modification.getStartNew();
			int afterEnd = modification.getEndNew();

			while( (beforeStart <= beforeEnd) && (afterStart <= afterEnd) && sequences.linesEqual( beforeStart, afterStart ) ){
				beforeStart++;
				afterStart++;
			}

			while( (beforeStart <= beforeEnd) && (afterStart <= afterEnd) && sequences.linesEqual( beforeEnd, afterEnd ) ){
				beforeEnd--;
				afterEnd--;
			}

			if( (beforeStart > beforeEnd) && (afterStart > afterEnd) ){
				continue;
			}

			modification = ((beforeStart == modification.getStartOld()) 
						&& (beforeEnd == modification.getEndOld())
						&& (afterStart == modification.getStartNew()) 
						&& (afterEnd == modification.getEndNew()))
					? modification : new DiffChunk( modification.getText(), beforeStart, beforeEnd, afterStart, afterEnd );

			result.add( modification );
		}
		return result;
	}

}
