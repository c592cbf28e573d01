package norterex;

/**
 * Panel context.
 */
public interface PanelContext {
}
