package norterex;

/**
 * The compare with working tree action.
 */
public class CompareWithWorkingTreeAction {
}
