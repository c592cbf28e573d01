package norterex;

/**
 * What a line coloring needs to know about the painted line.
 */
public class LineColorContext {
}
