package norterex;

/**
 * GMDOC ItemValue.
 */
public class ItemValue {
}
