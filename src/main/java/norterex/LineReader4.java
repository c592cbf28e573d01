package norterex;

/**
 * GMDOC LineReader4.
 */
public class LineReader4 implements ElementComparator {
}
