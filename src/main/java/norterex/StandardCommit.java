package norterex;

/**
 * Standard commit.
 */
public class StandardCommit {
}
