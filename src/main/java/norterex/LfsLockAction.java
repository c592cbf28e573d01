package norterex;

/**
 * GMDOC LfsLockAction.
 */
public class LfsLockAction {
}
