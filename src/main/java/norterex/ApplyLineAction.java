package norterex;

/**
 * Base class of apply line actions; extended by ApplyLineToRightAction.
 */
public abstract class ApplyLineAction {
}
