package norterex;

/**
 * Listener that is told about option.
 */
public class OptionListener {
}
