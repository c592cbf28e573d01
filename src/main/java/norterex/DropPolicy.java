package norterex;

/**
 * A drop policy.
 */
public interface DropPolicy {
}
