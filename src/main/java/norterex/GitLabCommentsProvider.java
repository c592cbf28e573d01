package norterex;

/**
 * GMDOC GitLabCommentsProvider.
 */
public class GitLabCommentsProvider {
}
