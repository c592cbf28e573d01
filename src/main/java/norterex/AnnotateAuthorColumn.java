package norterex;

/**
 * The annotate view's author mode: lines are colored by the author of the commit that last
 * changed them.
 */
public final class AnnotateAuthorColumn {
}
