package norterex;

/**
 * A log command that reverts the selected merge commit.
 */
public class MergeLogAction2 {
}
