package norterex;

/**
 * Process killer.
 */
public class ProcessKiller {
}
