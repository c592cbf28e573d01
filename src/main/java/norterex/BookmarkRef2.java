package norterex;

/**
 * A bookmark ref, as used by LogTreeModel.
 */
public class BookmarkRef2 {
}
