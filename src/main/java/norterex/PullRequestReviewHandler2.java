package norterex;

/**
 * TODO_DOC
 */
public class PullRequestReviewHandler2 {
}
