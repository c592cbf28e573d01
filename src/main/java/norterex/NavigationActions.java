package norterex;

/**
 * Navigation actions.
 */
public class NavigationActions {
}
