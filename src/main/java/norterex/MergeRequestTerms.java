/*
 * Wording used for GitLab: singular and plural forms, lowercase and capitalised.
 */
package norterex;

public class MergeRequestTerms
{
	public static final LabelSet GITLAB = new LabelSet("GitLab",
		"merge request", "merge requests", "Merge Request", "Merge Requests");
}
