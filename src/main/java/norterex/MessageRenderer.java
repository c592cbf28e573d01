package norterex;

/**
 * GMDOC MessageRenderer.
 */
public class MessageRenderer {
}
