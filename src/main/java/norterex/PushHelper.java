package norterex;

/**
 * Push helper.
 */
public class PushHelper {
}
