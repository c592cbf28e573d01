package norterex;

/**
 * Called back to handle confirm.
 */
public abstract class ConfirmHandler {
}
