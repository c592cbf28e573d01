package norterex;

/**
 * A commit queue.
 */
public class CommitQueue2 {
}
