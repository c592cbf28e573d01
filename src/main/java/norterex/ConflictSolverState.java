package norterex;

/**
 * A conflict solver state.
 */
public class ConflictSolverState {
}
