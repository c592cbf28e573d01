package norterex;

/**
 * GMDOC GitFileProblem.
 */
public class GitFileProblem {
}
