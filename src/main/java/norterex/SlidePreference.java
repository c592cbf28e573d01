/*
 * Decides whether a candidate position after beats origin, given the neighbouring runs. cascade
 * lets second decide only when first prefers neither; JOIN prefers a longer side and DOWNMOST a
 * later start.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SlidePreference {

	static SlidePreference cascade( SlidePreference first, SlidePreference second ){
		return ( origin, after, prev, next ) -> {
			if( first.isBetter( origin, after, prev, next ) ){
				return true;
			}
			if( first.isBetter( after, origin, prev, next ) ){
				return false;
			}
			return second.isBetter( origin, after, prev, next );
		};
	}

	boolean isBetter( @NotNull DiffChunk origin, @NotNull DiffChunk after, @Nullable DiffChunk prev, @Nullable DiffChunk next );


	SlidePreference DOWNMOST = (origin, after, prev, next) -> (after.getStartOld() > origin.getStartOld())
			|| (after.getStartNew() > origin.getStartNew());

	SlidePreference JOIN = (origin, after, prev, next) -> (after.getOldLength() > origin.getOldLength())
			|| (after.getNewLength() > origin.getNewLength());

	SlidePreference JOIN_DOWNMOST = cascade( JOIN, DOWNMOST );
}
