package norterex;

/**
 * Svn compatibility problem.
 */
public class SvnCompatibilityProblem {
}
