package norterex;

/**
 * GMDOC LineMapping.
 */
public class LineMapping {
}
