package norterex;

/**
 * Fixed English titles of the columns of the annotate window.
 */
public final class AnnotateTexts {

	private AnnotateTexts() {
	}

	public static String getDocumentTitle() {
		return "Document";
	}

	public static String getLineHistoryTitle() {
		return "Line History";
	}
}
