package norterex;

/**
 * Walks the history of a file from commit to commit.
 */
public class HistoryWalker {
}
