package norterex;

/**
 * An annotate line handler, as passed to BlameLineCollector.
 */
public interface AnnotateLineHandler {
}
