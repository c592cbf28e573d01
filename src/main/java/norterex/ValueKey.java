package norterex;

/**
 * Value key.
 */
public class ValueKey {
}
