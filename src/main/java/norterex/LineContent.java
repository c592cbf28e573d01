package norterex;

/**
 * GMDOC LineContent.
 */
public class LineContent {
}
