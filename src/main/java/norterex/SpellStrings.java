package norterex;

/**
 * Fixed English texts for spell checking and its user dictionary.
 */
public final class SpellStrings {

	private SpellStrings() {
	}

	public static String getAddWordLabel() {
		return "Add to Dictionary";
	}

	public static String getDictionaryTitle() {
		return "Spell Checking Dictionary";
	}

	public static String getDictionaryLabel() {
		return "Dictionary File";
	}

	public static String getNameColumnTitle() {
		return "Name";
	}

	public static String getPathColumnTitle() {
		return "Path";
	}
}
