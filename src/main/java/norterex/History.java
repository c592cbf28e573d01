package norterex;

/**
 * GMDOC History.
 */
public class History {
}
