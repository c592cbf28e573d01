package norterex;

/**
 * A label shown beside a commit in the graph, such as a branch or tag.
 */
public class LabelInfo {
}
