package norterex;

/**
 * Runs the merge command of a repository.
 */
public class MergeCommand2 {
}
