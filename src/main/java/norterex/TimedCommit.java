package norterex;

/**
 * Timed commit.
 */
public interface TimedCommit {
}
