/*
 * Static English UI strings for submodule dialogs, extending SubmoduleLabels so its labels are
 * reachable through this class. Most methods return fixed text, and those taking a UnixPath embed
 * the path in differing forms.
 */
package norterex;

public class SubmoduleTexts extends SubmoduleLabels
{
	public static String urlTitle()
	{
		// The title and the field label share one string, so changing urlLabel changes both.
		return urlLabel();
	}

	public static String setUrlTitle()
	{
		return "Set submodule URL";
	}

	public static String urlDescription()
	{
		return "You can customize the submodule's clone URL used in .git/config for your local setup.";
	}

	public static String pullSingleTitle()
	{
		return "Pull submodule repository";
	}

	public static String pullAllTitle()
	{
		return "Pull submodule repositories";
	}

	public static String initAllTitle()
	{
		return "Initialize all submodules";
	}

	public static String addEntriesText()
	{
		return "Submodule entries will be added to .git/config. You may customize the URLs afterwards or pull immediately.";
	}

	public static String configuredText()
	{
		return "Submodules have been configured.";
	}

	public static String pullHintText()
	{
		return "You may now pull individual submodules or on the root directory to clone the configured repositories.";
	}

	public static String registerNestedTitle()
	{
		return "Register nested root as submodule";
	}

	public static String selectUrlText()
	{
		return "Select the URL for the submodule to register.";
	}

	public static String unregisterQuestion( UnixPath path )
	{
		// Example: path /libs/core gives "Do you want to unregister submodule 'libs/core'?".
		return "Do you want to unregister submodule '" + path.withoutLeadingSlash() + "'?";
	}

	public static String unregisterDetails()
	{
		return "All relevant files will be adjusted. Afterwards you will only need to perform a commit to finish the operation. To just skip the submodule from the working tree, use Deinit.";
	}

	public static String urlLabel()
	{
		return "URL";
	}

	public static String syncAllTitle()
	{
		return "Synchronize all submodules";
	}

	public static String syncQuestionTitle( UnixPath path )
	{
		// Uses the relative-string form of the path instead of dropping the leading slash as the
		// unregister and deinit questions do.
		return "Synchronize submodule '" + PathUtils2.toRelativeString( path ) + "'";
	}

	public static String syncEntriesText()
	{
		return "Submodule entries will be updated in .git/config. You may customize the URLs afterwards or pull immediately.";
	}

	public static String syncEntryText()
	{
		return "The submodule entry will be updated in .git/config. You may customize the URL afterwards or pull immediately.";
	}

	public static String syncLabel()
	{
		return "Synchronize";
	}

	public static String pullAllLabel()
	{
		// Returns the same text as pullAllTitle, as a separate method.
		return "Pull submodule repositories";
	}

	public static String pullSingleLabel()
	{
		// Returns the same text as pullSingleTitle, as a separate method.
		return "Pull submodule repository";
	}

	public static String resetQuestion( UnixPath path )
	{
		// Embeds the path as its toString gives it, unlike the unregister and deinit questions.
		return "Do you want to reset submodule '" + path + "' to the commit registered in the repository?";
	}

	public static String resetDetails()
	{
		return "The corresponding commit will be checked out, so the submodule content will match the content of the registered commit.";
	}

	public static String deinitQuestion( UnixPath path )
	{
		return "Do you want to deinit submodule '" + path.withoutLeadingSlash() + "'?";
	}

	public static String deinitDetails()
	{
		// The word for unregistering comes from SubmoduleLabels, so this hint matches that
		// action's label.
		return "The submodule will be skipped from the working tree. To get rid from the (remote) repository, you have to use " + SubmoduleLabels.getUnregisterWord() + " instead.";
	}
}
