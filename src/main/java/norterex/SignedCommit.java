package norterex;

/**
 * Signed commit.
 */
public class SignedCommit {
}
