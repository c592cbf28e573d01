package norterex;

/**
 * Project node: the {@link DatedProjectNode} as the repository-change side names it.
 */
public interface ProjectNode2 extends DatedProjectNode {
}
