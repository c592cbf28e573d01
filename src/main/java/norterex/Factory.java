package norterex;

/**
 * Creates new instances.
 */
public interface Factory {
}
