package norterex;

/**
 * A busy cursor listener, as used by LogView4.
 */
public class BusyCursorListener {
}
