package norterex;

/**
 * Toolbar contributor.
 */
public interface ToolbarContributor extends ToolbarContentBuilder {
}
