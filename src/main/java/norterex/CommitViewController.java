package norterex;

/**
 * A commit view controller.
 */
public class CommitViewController {
}
