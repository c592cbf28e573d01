package norterex;

/**
 * Called back to handle continue without email.
 */
public class ContinueWithoutEmailCallback {
}
