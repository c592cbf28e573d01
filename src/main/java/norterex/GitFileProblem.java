package norterex;

/**
 * A repository problem: the ".git" file of a repository is damaged or points nowhere.
 */
public class GitFileProblem {
}
