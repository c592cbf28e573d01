package norterex;

/**
 * Tool action.
 */
public interface ToolAction {
}
