package norterex;

/**
 * Settings node.
 */
public interface SettingsNode {
}
