package norterex;

/**
 * Review index.
 */
public class ReviewIndex {
}
