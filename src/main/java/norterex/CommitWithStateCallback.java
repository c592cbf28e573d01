package norterex;

/**
 * Called back to handle commit with state.
 */
public class CommitWithStateCallback {
}
