package norterex;

/**
 * Stores refs.
 */
public class RefStore2 {
}
