package norterex;

/**
 * A commit menu providers.
 */
public class CommitMenuProviders {
}
