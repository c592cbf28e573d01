package norterex;

/**
 * An annotate renderer, as used by AnnotatePanel.
 */
public class AnnotateRenderer {
}
