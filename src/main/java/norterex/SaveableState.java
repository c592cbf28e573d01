package norterex;

/**
 * Saveable state.
 */
public interface SaveableState {
}
