package norterex;

/**
 * View of refs node.
 */
public class RefsNodeView {
}
