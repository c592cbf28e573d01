package norterex;

/**
 * GMDOC LogMenuAction.
 */
public class LogMenuAction {
}
