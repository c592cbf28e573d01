package norterex;

/**
 * Action that handles push support.
 */
public class PushSupportAction {
}
