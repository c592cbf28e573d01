package norterex;

/**
 * Task output.
 */
public interface TaskOutput {
}
