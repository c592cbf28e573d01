package norterex;

/**
 * GMDOC ModelContext.
 */
public class ModelContext {
}
