package norterex;

/**
 * GMDOC IndexModeAction.
 */
public class IndexModeAction {
}
