package norterex;

/**
 * An annotated line, as used by CompareMenuListener, DetailsMenuListener, DetailsRenderer and others.
 */
public class AnnotatedLine {
}
