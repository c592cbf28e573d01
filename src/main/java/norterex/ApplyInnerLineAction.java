package norterex;

/**
 * Base class of apply inner line actions; extended by ApplyInnerLineToMiddleAction.
 */
public abstract class ApplyInnerLineAction {
}
