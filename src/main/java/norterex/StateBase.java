package norterex;

/**
 * Base of every state base.
 */
public abstract class StateBase extends ItemValue {
}
