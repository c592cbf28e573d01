package norterex;

/**
 * A checkable registry.
 */
public interface CheckableRegistry {
}
