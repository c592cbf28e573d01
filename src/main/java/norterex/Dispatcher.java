package norterex;

/**
 * A dispatcher.
 */
public interface Dispatcher {
}
