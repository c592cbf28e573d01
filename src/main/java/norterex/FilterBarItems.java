package norterex;

/**
 * A filter bar items.
 */
public interface FilterBarItems {
}
