package norterex;

/**
 * System properties panel.
 */
public interface SystemPropertiesPanel {
}
