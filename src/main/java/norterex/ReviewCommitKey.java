package norterex;

/**
 * Review commit key.
 */
public class ReviewCommitKey {
}
