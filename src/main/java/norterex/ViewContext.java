package norterex;

/**
 * View context.
 */
public interface ViewContext {
}
