package norterex;

/**
 * View action context.
 */
public class ViewActionContext {
}
