package norterex;

/**
 * An item of a list of comments.
 */
public interface ListedItem {
}
