package norterex;

/**
 * Node options.
 */
public class NodeOptions {
}
