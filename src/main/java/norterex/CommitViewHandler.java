package norterex;

/**
 * Called back to handle commit view.
 */
public class CommitViewHandler {
}
