package norterex;

/**
 * Task source.
 */
public interface TaskSource {
}
