package norterex;

/**
 * Type registry.
 */
public interface TypeRegistry {
}
