package norterex;

/**
 * Model of node.
 */
public interface NodeModel2 {
}
