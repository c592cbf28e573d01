package norterex;

/**
 * A commit target state.
 */
public interface CommitTargetState {
}
