package norterex;

/**
 * A context menu builder.
 */
public class ContextMenuBuilder {
}
