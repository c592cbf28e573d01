package norterex;

/**
 * GMDOC MultiPane.
 */
public class MultiPane {
}
