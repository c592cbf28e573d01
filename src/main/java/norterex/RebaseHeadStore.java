package norterex;

/**
 * Stores rebase heads.
 */
public class RebaseHeadStore {
}
