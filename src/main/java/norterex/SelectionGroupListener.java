package norterex;

/**
 * Selection group listener.
 */
public interface SelectionGroupListener extends SelectionListener2 {
}
