package norterex;

/**
 * Creates commit result query instances.
 */
public class CommitResultQueryFactory {
}
