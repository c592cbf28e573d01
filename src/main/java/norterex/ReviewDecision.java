package norterex;

/**
 * Review decision.
 */
public class ReviewDecision {
}
