package norterex;

/**
 * An empty index problem.
 */
public class EmptyIndexProblem {
}
