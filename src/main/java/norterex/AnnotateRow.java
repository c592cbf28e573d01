package norterex;

/**
 * An annotate row, as used by AnnotatePanel, AnnotateTextFormatter, BaseLineRenderer and others.
 */
public class AnnotateRow {
}
