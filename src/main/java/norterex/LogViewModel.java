package norterex;

/**
 * The view model of a repository in the log window: its graph model, location and selection.
 */
public class LogViewModel {
}
