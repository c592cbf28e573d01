package norterex;

/**
 * Creates names.
 */
public class NameFactory {
}
