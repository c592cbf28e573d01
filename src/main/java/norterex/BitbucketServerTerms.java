/*
 * Defines one shared label set: the server product name plus pull request terms.
 */
package norterex;

public class BitbucketServerTerms {

    public static final LabelSet TERMS = new LabelSet("Bitbucket Server", "pull request", "pull requests", "Pull Request", "Pull Requests");
}
