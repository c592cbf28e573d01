package norterex;

/**
 * Fixed English titles of the menus of the blame window.
 */
public final class MenuTitles {

	private MenuTitles() {
	}

	public static String getBlameMenuTitle() {
		return "Blame";
	}

	public static String getNavigationMenuTitle() {
		return "Navigation";
	}
}
