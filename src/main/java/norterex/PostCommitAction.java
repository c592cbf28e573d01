package norterex;

/**
 * Action that handles post commit.
 */
public class PostCommitAction {
}
