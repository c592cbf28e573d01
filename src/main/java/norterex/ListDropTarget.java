package norterex;

/**
 * A list that items can be dropped onto.
 */
public interface ListDropTarget {
}
