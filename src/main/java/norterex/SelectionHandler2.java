package norterex;

/**
 * Selection handler.
 */
public class SelectionHandler2 {
}
