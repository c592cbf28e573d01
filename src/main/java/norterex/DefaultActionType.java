package norterex;

/**
 * A default action type.
 */
public class DefaultActionType {
}
