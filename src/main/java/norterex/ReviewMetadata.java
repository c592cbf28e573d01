package norterex;

/**
 * Review metadata.
 */
public class ReviewMetadata {
}
