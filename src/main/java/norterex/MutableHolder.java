package norterex;

/**
 * GMDOC MutableHolder.
 */
public class MutableHolder {
}
