package norterex;

/**
 * A commit result.
 */
public interface CommitResult {
}
