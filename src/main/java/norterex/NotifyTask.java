package norterex;

/**
 * Task that handles notify.
 */
public class NotifyTask {
}
