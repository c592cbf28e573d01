package norterex;

/**
 * Filter for ref.
 */
public class RefFilter1 {
}
