package norterex;

/**
 * GMDOC LineParser.
 */
public class LineParser {
}
