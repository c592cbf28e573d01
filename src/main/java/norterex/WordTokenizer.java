package norterex;

public final class WordTokenizer extends AbstractTokenizer {
	@Override
	protected boolean isSplitPoint(char ch1, char ch2, boolean isWhitespace) {
		// Returns true only when both chars are letters or digits; isWhitespace does not affect
		// the result.
		if(Character.isLetter(ch2) || Character.isDigit(ch2)) {
			return Character.isLetter(ch1) || Character.isDigit(ch1);
		}

		return false;
	}
}
