package norterex;

/**
 * Status bar.
 */
public class StatusBar {
}
