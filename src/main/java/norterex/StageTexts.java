package norterex;

/**
 * Fixed English texts for the stage command. localizedName appends an ellipsis to the name.
 */
public final class StageTexts {

	private StageTexts() {
	}

	public static String localizedName() {
		return DialogStrings.appendEllipsis(name());
	}

	public static String name() {
		return "Stage";
	}

	public static String description() {
		return "Add the changes of the selected files to the index, so the next commit contains them.";
	}
}
