package norterex;

/**
 * Action that handles review.
 */
public class ReviewAction {
}
