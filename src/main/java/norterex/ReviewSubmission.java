package norterex;

/**
 * Review submission.
 */
public class ReviewSubmission {
}
