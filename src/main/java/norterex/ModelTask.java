package norterex;

/**
 * GMDOC ModelTask.
 */
public class ModelTask {
}
