/*
 * Fixed English labels for the review database and pull-request commands; each getter returns the
 * same literal on every call.
 */
package norterex;

public class ReviewLabels
{

	// --------------------------------------------------------------------------------------------
	// accessors
	// --------------------------------------------------------------------------------------------

	public static String getInitializeLabel()
	{
		// ReviewDatabaseConfigurator uses this as the confirm label of both initialize dialogs:
		// the new-database one and the single-remote one.
		return "Initialize";
	}

	// --------------------------------------------------------------------------------------------

	public static String getCreatePullRequestLabel()
	{
		return "Create Pull Request";
	}

	// --------------------------------------------------------------------------------------------

	public static String getIntegratePullRequestLabel()
	{
		return "Integrate Pull Request";
	}

	// --------------------------------------------------------------------------------------------

	public static String getClosePullRequestLabel()
	{
		return "Close Pull Request";
	}

	// --------------------------------------------------------------------------------------------

	public static String getDeletePullRequestLabel()
	{
		return "Delete Pull Request";
	}

}
