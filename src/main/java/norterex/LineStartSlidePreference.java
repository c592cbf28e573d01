/*
 * Chooses between slide positions of a diff chunk by preferring a chunk that begins on a new line.
 * isBetter first accepts whatever SlidePreference.JOIN accepts. Otherwise it prefers the second
 * chunk when that chunk starts a line on either side and the first chunk does not. Line starts are
 * found by mapping token indexes to lines through the TokenDiff's left and right token sequences.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LineStartSlidePreference implements SlidePreference {
	private final TokenDiff source;

	public LineStartSlidePreference(TokenDiff tokenDiff) {
		this.source = tokenDiff;
	}

	public boolean isBetter(@NotNull DiffChunk first, @NotNull DiffChunk second, DiffChunk third, DiffChunk fourth) {
		if (SlidePreference.JOIN.isBetter(first, second, third, fourth)) {
			return true;
		}

		int changeCount1 = (this.hasSignificantChange(first) ? 1 : 0);
		int changeCount2 = (this.hasSignificantChange(second) ? 1 : 0);

		if (changeCount2 > changeCount1) {
			return true;
		}

		return SlidePreference.JOIN.isBetter(first, second, third, fourth);
	}

	private boolean hasSignificantChange(DiffChunk chunk) {
		return this.isRunStart(chunk.getStartOld(), source.getLeftTokens()) ||
				this.isRunStart(chunk.getStartNew(), source.getRightTokens());
	}

	private boolean isRunStart(int index, TokenSequence sequence) {
		if (index == 0) {
			return true;
		}

		// True when the token lies on a later line than the token before it; index 0 always counts
		// as a start.
		return this.lineOffset(index, sequence) > this.lineOffset(index - 1, sequence);
	}

	private int lineOffset(int index, TokenSequence sequence) {
		int lineStart = sequence.getLineStart(index);
		int tokenStart = sequence.getTokenStarts()[lineStart];
		int[] charLines = sequence.getCharLines();

		if (tokenStart < charLines.length) {
			return charLines[tokenStart];
		} else {
			// Offsets past the last character map to one line beyond the last line, so a token at
			// the end of the text still counts as being on a new line.
			return charLines[charLines.length - 1] + 1;
		}
	}
}
