package norterex;

/**
 * Provides the diff color.
 */
public class DiffColorProvider {
}
