package norterex;

/**
 * A changed items.
 */
public interface ChangedItems {
}
