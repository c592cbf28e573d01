package norterex;

/**
 * Ref commit request.
 */
public class RefCommitRequest {
}
