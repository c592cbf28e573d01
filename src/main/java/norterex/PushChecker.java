package norterex;

/**
 * Push checker.
 */
public class PushChecker {
}
