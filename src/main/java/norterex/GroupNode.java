package norterex;

/**
 * GMDOC GroupNode.
 */
public class GroupNode {
}
