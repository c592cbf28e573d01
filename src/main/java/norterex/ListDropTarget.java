package norterex;

/**
 * GMDOC ListDropTarget.
 */
public interface ListDropTarget {
}
