package norterex;

/**
 * GMDOC ItemNode.
 */
public abstract class ItemNode<N extends ItemNode<N, T>, T> {
}
