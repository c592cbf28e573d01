package norterex;

/**
 * Action that handles process.
 */
public class ProcessAction {
}
