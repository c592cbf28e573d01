package norterex;

/**
 * An account ref, as used by CherryPickExecutor, LastReviewDate, PullRequestReviewHandler and others.
 */
public class AccountRef {
}
