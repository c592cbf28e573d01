package norterex;

/**
 * Creates edit action instances.
 */
public interface EditActionFactory {
}
