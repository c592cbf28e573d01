package norterex;

/**
 * GMDOC LineRange2.
 */
public class LineRange2 {
}
