package norterex;

/**
 * Toolbar builder.
 */
public interface ToolbarBuilder {
}
