package norterex;

/**
 * A commit table config.
 */
public class CommitTableConfig {
}
