package norterex;

/**
 * Plugin info.
 */
public class PluginInfo {
}
