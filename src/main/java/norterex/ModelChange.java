package norterex;

/**
 * GMDOC ModelChange.
 */
public interface ModelChange<T> {
}
