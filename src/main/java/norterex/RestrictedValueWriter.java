package norterex;

/**
 * Restricted value writer.
 */
public class RestrictedValueWriter {
}
