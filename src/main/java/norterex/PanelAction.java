package norterex;

/**
 * Action that handles panel.
 */
public class PanelAction {
}
