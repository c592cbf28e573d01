package norterex;

/**
 * Fixed English texts of the Bisect menu and its commands.
 */
public final class BisectTexts {

	private BisectTexts() {
	}

	public static String menuTitle() {
		return "Bisect";
	}

	public static String startName() {
		return "Start Bisect";
	}

	public static String markGoodName() {
		return "Mark as Good";
	}

	public static String markBadName() {
		return "Mark as Bad";
	}

	public static String resetName() {
		return "Reset Bisect";
	}
}
