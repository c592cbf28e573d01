package norterex;

/**
 * GMDOC LogStateAction.
 */
public class LogStateAction {
}
