package norterex;

/**
 * Provides roots.
 */
public class RootProvider {
}
