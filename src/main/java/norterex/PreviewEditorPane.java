package norterex;

/**
 * Preview editor pane.
 */
public class PreviewEditorPane {
}
