package norterex;

/**
 * Url.
 */
public interface Url {
}
