package norterex;

/**
 * Progress display.
 */
public class ProgressDisplay {
}
