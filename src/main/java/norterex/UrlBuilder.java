package norterex;

/**
 * Url builder.
 */
public interface UrlBuilder {
}
