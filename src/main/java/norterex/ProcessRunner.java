package norterex;

/**
 * Process runner.
 */
public class ProcessRunner {
}
