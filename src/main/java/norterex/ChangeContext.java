package norterex;

/**
 * A change context.
 */
public interface ChangeContext {
}
