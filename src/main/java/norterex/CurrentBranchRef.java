package norterex;

/**
 * A current branch ref.
 */
public interface CurrentBranchRef {
}
