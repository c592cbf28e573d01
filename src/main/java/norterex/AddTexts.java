package norterex;

/**
 * Fixed English texts for the add command. localizedName appends an ellipsis to the name.
 */
public final class AddTexts {

	private AddTexts() {
	}

	public static String localizedName() {
		return DialogStrings.appendEllipsis(name());
	}

	public static String name() {
		return "Add";
	}

	public static String description() {
		return "Put the selected unversioned files under version control.";
	}
}
