package norterex;

/**
 * Panel that shows review.
 */
public class ReviewPanel {
}
