package norterex;

/**
 * Action that handles navigate.
 */
public class NavigateAction {
}
