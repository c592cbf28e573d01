package norterex;

/**
 * Action that handles reset hard.
 */
public class ResetHardAction {
}
