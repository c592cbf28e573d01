package norterex;

/**
 * Callback for runner.
 */
public class RunnerCallback {
}
