package norterex;

/**
 * Fixed English texts of the page that edits the file patterns of a syntax highlighting language.
 */
public final class LanguagePatternLabels {

	private LanguagePatternLabels() {
	}

	public static String getMessage() {
		return "Specify the file name patterns of the files to highlight with this language.";
	}

	public static String getPatternsLabel() {
		return "Patterns:";
	}

	public static String getHint() {
		return "Separate multiple patterns by spaces, e.g. *.java *.jav";
	}
}
