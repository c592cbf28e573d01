package norterex;

/**
 * Thrown when repo fails.
 */
public class RepoException extends Exception {
}
