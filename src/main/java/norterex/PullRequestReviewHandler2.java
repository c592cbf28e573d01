package norterex;

/**
 * Handles pull request review.
 */
public class PullRequestReviewHandler2 {
}
