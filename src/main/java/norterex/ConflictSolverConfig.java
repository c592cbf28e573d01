package norterex;

/**
 * A conflict solver config.
 */
public class ConflictSolverConfig {
}
