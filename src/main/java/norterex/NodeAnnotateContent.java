package norterex;

/**
 * Node annotate content.
 */
public class NodeAnnotateContent {
}
