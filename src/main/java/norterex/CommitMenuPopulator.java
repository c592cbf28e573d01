package norterex;

/**
 * A commit menu populator.
 */
public class CommitMenuPopulator {
}
