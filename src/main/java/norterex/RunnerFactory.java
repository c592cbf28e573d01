package norterex;

/**
 * Creates runners.
 */
public class RunnerFactory {
}
