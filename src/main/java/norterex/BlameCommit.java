package norterex;

/**
 * A blame commit, as used by BlameGenerator2.
 */
public class BlameCommit {
}
