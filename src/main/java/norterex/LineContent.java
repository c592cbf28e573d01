package norterex;

/**
 * The content of a line together with the hash it is compared by.
 */
public class LineContent {
}
