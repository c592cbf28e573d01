package norterex;

/**
 * Base class of branch actions; extended by JiraPushAction.
 */
public abstract class BranchAction {
}
