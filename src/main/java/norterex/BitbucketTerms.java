/*
 * Holds the label set that names pull requests for Bitbucket in singular and plural, lower-case
 * and title-case forms.
 */
package norterex;

public class BitbucketTerms {
    public static final LabelSet pullRequestNames = new LabelSet("Bitbucket", "pull request", "pull requests", "Pull Request", "Pull Requests");
}
