package norterex;

/**
 * Creates push runners.
 */
public class PushRunnerFactory {
}
