package norterex;

/**
 * The comments panel.
 */
public class CommentsPanel {
}
