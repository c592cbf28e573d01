package norterex;

/**
 * Parses the lines that "git blame" prints.
 */
public class LineParser {
}
