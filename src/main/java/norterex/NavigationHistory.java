package norterex;

/**
 * Navigation history.
 */
public class NavigationHistory {
}
