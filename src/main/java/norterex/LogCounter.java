package norterex;

/**
 * Counts the commits of a repository, e.g. how many one branch is ahead of another.
 */
public class LogCounter {
}
