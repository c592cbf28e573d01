package norterex;

/**
 * Review status.
 */
public class ReviewStatus2 {
}
