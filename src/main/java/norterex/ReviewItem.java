package norterex;

/**
 * Review item.
 */
public interface ReviewItem {
}
