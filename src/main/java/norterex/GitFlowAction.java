package norterex;

/**
 * GMDOC GitFlowAction.
 */
public class GitFlowAction {
}
