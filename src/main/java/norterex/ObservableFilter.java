package norterex;

/**
 * Filter for observable.
 */
public class ObservableFilter {
}
