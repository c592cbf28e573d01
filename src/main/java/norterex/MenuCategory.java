package norterex;

/**
 * Fixed English titles of the Index editor's menus. The menus are named after what they hold:
 * the view group holds the editing commands, the content mode group the layouts and the layout
 * group the navigation.
 */
public final class MenuCategory {

	private MenuCategory() {
	}

	public static String file() {
		return "File";
	}

	public static String view() {
		return "Edit";
	}

	public static String contentMode() {
		return "View";
	}

	public static String layout() {
		return "Navigation";
	}

	public static String window() {
		return "Window";
	}
}
