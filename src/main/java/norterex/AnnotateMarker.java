package norterex;

/**
 * An annotate marker, as used by AnnotatePanel.
 */
public class AnnotateMarker {
}
