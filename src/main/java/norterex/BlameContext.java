package norterex;

/**
 * A blame context, as passed to BlameView and BlameViewPanel.
 */
public interface BlameContext {
}
