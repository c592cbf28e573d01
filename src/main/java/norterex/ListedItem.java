package norterex;

/**
 * GMDOC ListedItem.
 */
public interface ListedItem {
}
