package norterex;

/**
 * A checking registry.
 */
public interface CheckingRegistry {
}
