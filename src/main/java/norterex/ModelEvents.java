package norterex;

/**
 * GMDOC ModelEvents.
 */
public class ModelEvents {
}
