package norterex;

/**
 * Base class of async tree models; extended by RefTree.
 */
public abstract class AsyncTreeModel<T> {
}
