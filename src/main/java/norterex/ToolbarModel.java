package norterex;

/**
 * Toolbar model.
 */
public class ToolbarModel {
}
