package norterex;

/**
 * GMDOC IgnoreAction.
 */
public class IgnoreAction {
}
