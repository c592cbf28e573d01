/*
 * Holds the label set that names GitHub pull requests in singular and plural, lower case and title
 * case.
 */
package norterex;

public class GitHubPullRequests {
	public static final LabelSet gitHubPullRequest = new LabelSet(
			"GitHub",
			"pull request",
			"pull requests",
			"Pull Request",
			"Pull Requests"
	);
}
