package norterex;

/**
 * Base class of activatable nodes; extended by AlwaysEnabledNode.
 */
public abstract class ActivatableNode {
}
