package norterex;

/**
 * GMDOC ModelTask.
 */
public interface ModelTask {
}
