package norterex;

/**
 * Action that handles open log.
 */
public class OpenLogAction {
}
