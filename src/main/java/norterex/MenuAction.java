package norterex;

/**
 * GMDOC MenuAction.
 */
public abstract class MenuAction {
}
