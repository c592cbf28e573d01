package norterex;

/**
 * Renders a commit message with its links and colors.
 */
public class MessageRenderer {
}
