package norterex;

/**
 * Plugin type.
 */
public class PluginType {
}
