package norterex;

/**
 * An author renderer, as used by AnnotateView.
 */
public class AuthorRenderer {
}
