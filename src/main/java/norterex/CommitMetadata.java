package norterex;

/**
 * A commit metadata.
 */
public class CommitMetadata {
}
