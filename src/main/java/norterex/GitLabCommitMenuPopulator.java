package norterex;

/**
 * GMDOC GitLabCommitMenuPopulator.
 */
public class GitLabCommitMenuPopulator {
}
