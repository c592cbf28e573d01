package norterex;

/**
 * An encoding mismatch problem.
 */
public class EncodingMismatchProblem {
}
