package norterex;

/**
 * Show only changed action.
 */
public class ShowOnlyChangedAction {
}
