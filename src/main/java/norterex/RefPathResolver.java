package norterex;

/**
 * Ref path resolver.
 */
public class RefPathResolver {
}
