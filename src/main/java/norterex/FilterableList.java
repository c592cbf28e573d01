package norterex;

/**
 * A filterable list.
 */
public abstract class FilterableList {
}
