package norterex;

/**
 * Rebase info.
 */
public class RebaseInfo {
}
