package norterex;

/**
 * A branch column, as used by GraphLogView.
 */
public class BranchColumn {
}
