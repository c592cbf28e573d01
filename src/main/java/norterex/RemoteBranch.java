package norterex;

/**
 * Remote branch.
 */
public class RemoteBranch {
}
