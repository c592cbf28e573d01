package norterex;

/**
 * Project node.
 */
public interface ProjectNode2 {
}
