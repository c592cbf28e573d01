package norterex;

/**
 * Step callbacks.
 */
public interface StepCallbacks {
}
