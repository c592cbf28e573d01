package norterex;

/**
 * Thrown when an internal consistency check fails; raised and caught by Assertions, BlobIdComputer, GithubCommentCollector and others.
 */
public class AssertFailedException extends RuntimeException {
}
