package norterex;

/**
 * Tree view.
 */
public class TreeView {
}
