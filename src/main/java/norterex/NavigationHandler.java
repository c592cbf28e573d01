package norterex;

/**
 * Handles navigation.
 */
public class NavigationHandler {
}
