package norterex;

/**
 * Operation that handles repo branch.
 */
public class RepoBranchOperation {
}
