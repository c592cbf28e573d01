package norterex;

/**
 * One entry shown in a compare view, bound to an item of the view's block chain.
 */
public interface ViewEntry {
}
