package norterex;

/**
 * Fixed English names of the actions an annotate window offers for the commit of a line: its
 * diff with the previous commit and its commit details.
 */
public final class AnnotateLabels {

	private AnnotateLabels() {
	}

	public static String diffWithPreviousLabel() {
		return "Diff with Previous";
	}

	public static String commitDetailsLabel() {
		return "Commit Details";
	}
}
