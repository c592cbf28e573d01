package norterex;

/**
 * Rebase strings.
 */
public class RebaseStrings {
}
