package norterex;

/**
 * View item.
 */
public interface ViewItem {
}
