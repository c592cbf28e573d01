package norterex;

/**
 * GMDOC LogToolbarAction.
 */
public class LogToolbarAction {
}
