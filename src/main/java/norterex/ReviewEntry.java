package norterex;

/**
 * Review entry.
 */
public class ReviewEntry {
}
