package norterex;

/**
 * Receives the entry maps of a log window.
 */
public class MapReceiver {
}
