package norterex;

/**
 * An annotate line, as used by AnnotateDiffer, AnnotateLines, AnnotateTextFormatter and others.
 */
public class AnnotateLine {
}
