package norterex;

/**
 * GMDOC GitDirMismatchProblem.
 */
public class GitDirMismatchProblem {
}
