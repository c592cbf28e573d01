package norterex;

/**
 * Tool action factory.
 */
public interface ToolActionFactory3 {
}
