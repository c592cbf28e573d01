package norterex;

/**
 * Switches how the log shows the Index: permanently or on demand.
 */
public class IndexModeAction {
}
