/*
 * Chooses between two candidate positions of a diff chunk that the slider could move, using the
 * raw lines of a LineSequence2. isBetter first scores each candidate by counting line pairs in the
 * unchanged stretches just before and after it that pass linesMatch, and a lower score wins. On a
 * tie it compares counts of blank lines inside the chunks. If those also tie, it defers to
 * JOIN_DOWNMOST.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class BlockComparator implements SlidePreference {
	private final LineSequence2 sequence;

	public BlockComparator(LineSequence2 sequence) {
		this.sequence = sequence;
	}

	@Override
	public boolean isBetter(@NotNull DiffChunk thisChunk, @NotNull DiffChunk chunk, DiffChunk prevChunk, DiffChunk nextChunk) {
		if(thisChunk == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		} else if(chunk == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
		} else {
			int thisScore = this.scoreOf(thisChunk, prevChunk, nextChunk);
			int score = this.scoreOf(chunk, prevChunk, nextChunk);
			if(thisScore < score) {
				return true;
			} else if(thisScore > score) {
				return false;
			} else {
				int thisIgn = this.countTrimmedMatches(chunk.getStartOld(), chunk.getEndOld(), true) + this.countTrimmedMatches(chunk.getStartNew(), chunk.getEndNew(), false);
				int ign = this.countTrimmedMatches(thisChunk.getStartOld(), thisChunk.getEndOld(), true) + this.countTrimmedMatches(thisChunk.getStartNew(), thisChunk.getEndNew(), false);
				if(thisIgn < ign) {
					return true;
				} else if(thisIgn > ign) {
					return false;
				} else {
					return SlidePreference.JOIN_DOWNMOST.isBetter(thisChunk, chunk, prevChunk, nextChunk);
				}
			}
		}
	}

	private int scoreOf(DiffChunk thisChunk, DiffChunk prevChunk, DiffChunk nextChunk) {
		return this.countMatches(prevChunk != null?prevChunk.getEndOld() + 1:0, thisChunk.getStartOld() - 1, prevChunk != null?prevChunk.getEndNew() + 1:0, thisChunk.getStartNew() - 1) + this.countMatches(thisChunk.getEndOld() + 1, nextChunk != null?nextChunk.getStartOld() - 1:this.sequence.getOldCount() - 1, thisChunk.getEndNew() + 1, nextChunk != null?nextChunk.getStartNew() - 1:this.sequence.getNewCount() - 1);
	}

	/**
	 * Both stretches must be the same length because unchanged lines pair one to one. An empty
	 * stretch, such as start 5 and end 4, gives a length of 0 and a count of 0.
	 */
	private int countMatches(int start1, int end1, int start2, int end2) {
		int len1 = end1 - start1 + 1;
		int len2 = end2 - start2 + 1;
		Assertions.check(len1 == len2);
		int result = 0;

		for(int i = 0; i < len1; ++i) {
			result += this.sequence.linesMatch(start1 + i, start2 + i)?1:0;
		}

		return result;
	}

	// Counts blank lines inside the range after leading and trailing blank lines are stripped.
	private int countTrimmedMatches(int start, int end, boolean isLeft) {
		while(start <= end && (isLeft?this.sequence.isLeftBlank(start):this.sequence.isRightBlank(start))) {
			++start;
		}

		while(start <= end && (isLeft?this.sequence.isLeftBlank(end):this.sequence.isRightBlank(end))) {
			--end;
		}

		int result = 0;

		for(int i = start; i <= end; ++i) {
			result += isLeft && this.sequence.isLeftBlank(i) || !isLeft && this.sequence.isRightBlank(i)?1:0;
		}

		return result;
	}
}
