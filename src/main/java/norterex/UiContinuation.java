package norterex;

/**
 * Ui continuation.
 */
public interface UiContinuation {
}
