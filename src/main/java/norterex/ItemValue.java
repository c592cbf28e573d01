package norterex;

/**
 * The value an item holds.
 */
public class ItemValue {
}
