package norterex;

/**
 * A repository problem: the Git directory a repository refers to does not match the place it was
 * expected at.
 */
public class GitDirMismatchProblem {
}
