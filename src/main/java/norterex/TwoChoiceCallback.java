package norterex;

/**
 * Base of every two choice callback.
 */
public abstract class TwoChoiceCallback {
}
