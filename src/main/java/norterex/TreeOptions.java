package norterex;

/**
 * Tree options.
 */
public interface TreeOptions {
}
