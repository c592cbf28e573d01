package norterex;

/**
 * A base view model, as used by ConflictFilter.
 */
public class BaseViewModel {
}
