package norterex;

/**
 * Update listener.
 */
public interface UpdateListener {
}
