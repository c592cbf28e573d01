package norterex;

/**
 * Supplies a FilterState through getItems; implementations decide what it holds.
 */
public interface ItemSource {

    FilterState getItems();
}
