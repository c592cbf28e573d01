package norterex;

/**
 * Selection preserving list.
 */
public class SelectionPreservingList {
}
