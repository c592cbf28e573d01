package norterex;

/**
 * A command that acts on the state of the log view, such as syncing the review.
 */
public class LogStateAction {
}
