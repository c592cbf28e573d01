package norterex;

/**
 * A background provider, as passed to AbstractPanel, AnnotatePanel, AnnotateView and others.
 */
public interface BackgroundProvider {
}
