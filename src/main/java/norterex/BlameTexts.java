package norterex;

/**
 * Fixed English texts for the Blame and Investigate commands. The localized names append an
 * ellipsis, because both commands open a window.
 */
public final class BlameTexts {

	private BlameTexts() {
	}

	public static String localizedBlameName() {
		return DialogStrings.appendEllipsis(blameName());
	}

	public static String blameName() {
		return "Blame";
	}

	public static String blameDescription() {
		return "Show for each line of the selected file the commit which last changed it.";
	}

	public static String localizedInvestigateName() {
		return DialogStrings.appendEllipsis(investigateName());
	}

	public static String investigateName() {
		return "Investigate";
	}

	public static String investigateDescription() {
		return "Investigate the history of the selected file, line by line.";
	}
}
