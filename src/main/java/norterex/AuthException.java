package norterex;

/**
 * Thrown when auth fails; raised and caught by AccountLoadTask, BitbucketHosting, GitHubHost and others.
 */
public class AuthException extends Exception {
}
