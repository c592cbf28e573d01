package norterex;

/**
 * An add repository action, as used by ContextBinder.
 */
public class AddRepositoryAction {
}
