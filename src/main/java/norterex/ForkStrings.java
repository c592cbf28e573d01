/*
 * Fixed texts for the fork-branch action: menu label, input prompt and dialog title.
 */
package norterex;

final class ForkStrings
{
	public static String getForkLabel()
	{
		return "Fork branch from CURRENT revision";
	}

	public static String getForkPrompt()
	{
		return "Enter the name of the branch or bookmark to create.";
	}

	public static String getForkTitle()
	{
		return "Branch";
	}
}
