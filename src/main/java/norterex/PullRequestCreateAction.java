package norterex;

/**
 * Action that handles pull request create.
 */
public class PullRequestCreateAction {
}
