package norterex;

/**
 * Tool bar provider.
 */
public interface ToolBarProvider {
}
