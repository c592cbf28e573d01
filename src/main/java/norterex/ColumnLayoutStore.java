package norterex;

/**
 * A column layout store.
 */
public interface ColumnLayoutStore {
}
