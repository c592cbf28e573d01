/*
 * Adds chunks for differing lines in the stretches a diff leaves uncovered, between its chunks and
 * after the last one. fillGaps walks the chunks in order, remembering the last line covered on
 * each side, and hands each gap to diffRange. diffRange pairs the gap's lines one to one and
 * compares them with equalsNormalized, turning each run of unequal pairs into a chunk tagged
 * "different". In the output, each gap's chunks come before the chunk that closes the gap, and the
 * input chunks keep their order.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class GapFiller {
	@NotNull
	public static List fillGaps(@NotNull List diff, @NotNull TextSequence source, @NotNull TextNormalizer normalizer) {
		if(diff == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		} else if(source == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
		} else if(normalizer == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
		} else {
			int startOld = -1;
			int startNew = -1;
			ArrayList result = new ArrayList();
			Iterator iter = diff.iterator();

			while(iter.hasNext()) {
				DiffChunk chunk = (DiffChunk)iter.next();
				int startOld1 = chunk.getStartOld();
				int startNew1 = chunk.getStartNew();
				// A gap on the left must come with a gap on the right. Example: previous end old
				// 3/new 5 and next start old 7/new 9 give the gap old 4..6/new 6..8.
				if(startOld + 1 < startOld1) {
					Assertions.check(startNew + 1 < startNew1);
					List gap = diffRange(source, startOld + 1, startOld1 - 1, startNew + 1, startNew1 - 1, normalizer);
					result.addAll(gap);
				}

				result.add(chunk);
				startOld = chunk.getEndOld();
				startNew = chunk.getEndNew();
			}

			if(startOld >= source.getLeftLength() - 1) {
				if(result == null) {
					throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
				} else {
					return result;
				}
			} else {
				Assertions.check(startNew < source.getRightLength() - 1);
				List list = diffRange(source, startOld + 1, source.getLeftLength() - 1, startNew + 1, source.getRightLength() - 1, normalizer);
				result.addAll(list);
				if(result == null) {
					throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
				} else {
					return result;
				}
			}
		}
	}

	/**
	 * Indexes outside either side count as equal, so they never start or extend a run.
	 */
	private static boolean isDifferent(@NotNull TextSequence source, int startOld, int startNew, @NotNull TextNormalizer normalizer) {
		if(source == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		} else if(normalizer == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"3"}));
		} else if(startOld >= 0 && startNew >= 0 && startOld < source.getLeftLength() && startNew < source.getRightLength()) {
			String textOld = source.getLeftLine(startOld);
			String textNew = source.getRightLine(startNew);
			boolean equal = normalizer.equalsNormalized(textOld, textNew);
			return !equal;
		} else {
			return false;
		}
	}

	// Walks both ranges in parallel and emits a chunk for every run of differing lines.
	@NotNull
	private static List diffRange(@NotNull TextSequence source, int startOld, int endOld, int startNew, int endNew, @NotNull TextNormalizer normalizer) {
		if(source == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		} else if(normalizer == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"5"}));
		} else {
			Assertions.check(endOld - startOld == endNew - startNew);
			ArrayList result = new ArrayList();
			int rangeStart = -1;
			int rangeEnd = -1;

			// A differing line extends the run and skips the flush, except on the last line. That
			// line falls through so that a run reaching endOld is still emitted.
			for(int line = startOld; line <= endOld; ++line) {
				int diff = line;
				int diff2 = startNew + line - startOld;
				if(isDifferent(source, diff, diff2, normalizer)) {
					if(rangeStart == -1) {
						rangeStart = diff;
					}

					rangeEnd = diff;
					if(line < endOld) {
						continue;
					}
				}

				if(rangeStart != -1) {
					int rangeEnd2 = diff2 - (diff - rangeStart);
					int rangeEnd1 = rangeEnd2 + rangeEnd - rangeStart;
					if(rangeStart <= rangeEnd || rangeEnd2 <= rangeEnd1) {
						result.add(new DiffChunk("different", rangeStart, rangeEnd, rangeEnd2, rangeEnd1));
					}

					rangeStart = -1;
				}
			}

			if(result == null) {
				throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
			} else {
				return result;
			}
		}
	}
}
