package norterex;

/**
 * A change state.
 */
public interface ChangeState {
}
