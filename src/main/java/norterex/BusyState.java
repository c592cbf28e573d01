package norterex;

/**
 * A busy state, as used by LogView4.
 */
public class BusyState {
}
