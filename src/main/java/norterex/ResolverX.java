package norterex;

/**
 * Resolver x.
 */
public class ResolverX {
}
