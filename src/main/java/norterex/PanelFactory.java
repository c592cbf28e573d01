package norterex;

/**
 * Creates panels.
 */
public class PanelFactory {
}
