package norterex;

/**
 * GMDOC IgnoreStrings2.
 */
public class IgnoreStrings2 {
}
