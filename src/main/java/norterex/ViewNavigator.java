package norterex;

/**
 * View navigator.
 */
public interface ViewNavigator {
}
