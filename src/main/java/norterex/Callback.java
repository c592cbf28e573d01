package norterex;

/**
 * Called back to handle an event.
 */
public interface Callback {
}
