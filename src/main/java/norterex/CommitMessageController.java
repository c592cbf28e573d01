package norterex;

/**
 * A commit message controller.
 */
public class CommitMessageController {
}
