/*
 * Glob matcher whose literal pieces are found as CamelCase humps through
 * CamelCaseFactory.indexOfCamelCase instead of by exact text comparison.
 */
package norterex;

class CamelCaseMatcher extends GlobMatcher {
	final CamelCaseFactory factory;

	CamelCaseMatcher(CamelCaseFactory factory, String pattern) {
		super(pattern);
		this.factory = factory;
	}

	@Override
	protected int matchLiteralAt(String literal, String text, int startIndex) {
		// Rejects a start that leaves fewer characters than the literal has before the hump search
		// runs.
		if (startIndex + literal.length() > text.length()) {
			return -1;
		}

		return CamelCaseFactory.indexOfCamelCase(literal, text, startIndex);
	}

	@Override
	protected int indexAfterLiteral(String literal, String text, int startIndex) {
		// Tries each start offset in turn and returns the first end index found; the last start
		// tried leaves exactly literal-length characters.
		for (int i = startIndex, maxTextOffset = text.length() - literal.length(); i <= maxTextOffset; ++i) {
			final int matchIndex = matchLiteralAt(literal, text, i);
			if (matchIndex >= 0) {
				return matchIndex;
			}
		}

		return -1;
	}
}
