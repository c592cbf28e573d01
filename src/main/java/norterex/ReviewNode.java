package norterex;

/**
 * Review node.
 */
public class ReviewNode {
}
