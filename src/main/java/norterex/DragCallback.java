package norterex;

/**
 * Called back to handle drag.
 */
public interface DragCallback {
}
