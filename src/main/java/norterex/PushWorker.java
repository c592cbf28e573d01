package norterex;

/**
 * Push worker.
 */
public class PushWorker {
}
