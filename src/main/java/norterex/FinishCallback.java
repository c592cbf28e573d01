package norterex;

/**
 * Called back to handle finish.
 */
public interface FinishCallback {
}
