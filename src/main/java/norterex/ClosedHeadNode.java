package norterex;

/**
 * A closed head node.
 */
public interface ClosedHeadNode {
}
