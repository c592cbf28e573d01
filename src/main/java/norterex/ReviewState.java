package norterex;

/**
 * A reviewer's vote on a pull request.
 */
public enum ReviewState {
    APPROVED, NO_SCORE, REJECTED
}
