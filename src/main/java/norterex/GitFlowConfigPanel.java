package norterex;

/**
 * GMDOC GitFlowConfigPanel.
 */
public class GitFlowConfigPanel {
}
