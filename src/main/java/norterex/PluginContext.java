package norterex;

/**
 * Plugin context.
 */
public interface PluginContext {
}
