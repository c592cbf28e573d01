/*
 * Implemented by anything that can hand out its GraphNode2.
 */
package norterex;

public interface GraphNodeHolder {
    GraphNode2 getNode();
}
