package norterex;

/**
 * The discard action.
 */
public class DiscardAction {
}
