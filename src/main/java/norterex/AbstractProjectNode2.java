package norterex;

/**
 * Base class of abstract project nodes; extended by AbstractChange and AbstractProjectNode.
 */
public abstract class AbstractProjectNode2 {
}
