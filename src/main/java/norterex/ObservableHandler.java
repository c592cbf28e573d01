package norterex;

/**
 * Handles observable.
 */
public class ObservableHandler {
}
