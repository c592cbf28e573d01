/*
 * Treats letters, digits and the given extra characters as word characters. isSplitPoint returns
 * true exactly when both chars are word characters, whatever isWhitespace says.
 */
package norterex;

public final class SymbolWordTokenizer extends AbstractTokenizer {
	private final char[] extraChars;

	public SymbolWordTokenizer(String extraChars) {
		// Each character of the string becomes an extra word character, checked by a linear scan.
		this.extraChars = extraChars.toCharArray();
	}

	@Override
	protected boolean isSplitPoint(char ch1, char ch2, boolean isWhitespace) {
		if(!this.isWordChar(ch1)) {
			return false;
		} else if(!this.isWordChar(ch2)) {
			return false;
		} else {
			return isWhitespace?true:this.isWordChar(ch2);
		}
	}

	private boolean isWordChar(char ch) {
		if(Character.isLetterOrDigit(ch)) {
			return true;
		} else {
			for(char extraChar : this.extraChars) {
				if(ch == extraChar) {
					return true;
				}
			}

			return false;
		}
	}
}
