package norterex;

/**
 * Trigger semaphore.
 */
public interface TriggerSemaphore {
}
