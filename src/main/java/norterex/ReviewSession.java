package norterex;

/**
 * Review session.
 */
public class ReviewSession {
}
