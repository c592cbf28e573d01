package norterex;

/**
 * The conflict solver chosen for a file: the built-in one or an external tool.
 */
public interface SolverSelection {
}
