package norterex;

/**
 * The tree of commit rows that the nodes of a log graph belong to.
 */
public abstract class ItemTree2 {
}
