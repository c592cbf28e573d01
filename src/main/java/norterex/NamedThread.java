package norterex;

/**
 * Named thread.
 */
public class NamedThread {
}
