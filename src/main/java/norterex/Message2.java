package norterex;

/**
 * GMDOC Message2.
 */
public class Message2 {
}
