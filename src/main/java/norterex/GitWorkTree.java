package norterex;

/**
 * The working tree of a Git repository that a Git command runs in.
 */
public class GitWorkTree {
}
