package norterex;

/**
 * Provides the content.
 */
public interface ContentProvider {
}
