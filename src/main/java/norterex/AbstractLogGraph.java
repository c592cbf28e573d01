package norterex;

/**
 * Base class of abstract log graphs; extended by GraphTreeView.
 */
public abstract class AbstractLogGraph {
}
