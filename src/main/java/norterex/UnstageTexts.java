package norterex;

/**
 * Fixed English texts for the unstage command. localizedName appends an ellipsis to the name.
 */
public final class UnstageTexts {

	private UnstageTexts() {
	}

	public static String localizedName() {
		return DialogStrings.appendEllipsis(name());
	}

	public static String name() {
		return "Unstage";
	}

	public static String description() {
		return "Remove the staged changes of the selected files from the index; the files in the working tree stay as they are.";
	}
}
