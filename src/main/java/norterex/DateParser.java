package norterex;

/**
 * A date parser.
 */
public class DateParser {
}
