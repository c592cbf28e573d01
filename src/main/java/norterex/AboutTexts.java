/*
 * Builds the about action's title, tool tip and menu text, each from
 * AppLocations.getSecondaryPath(); title and menu text come out identical.
 */
package norterex;

public final class AboutTexts
{
	public static String aboutTitle()
	{
		return "About " + AppLocations.getSecondaryPath();
	}

	public static String aboutDescription()
	{
		return "Shows information about " + AppLocations.getSecondaryPath() + ".";
	}

	public static String aboutMenuText()
	{
		return "About " + AppLocations.getSecondaryPath();
	}
}
