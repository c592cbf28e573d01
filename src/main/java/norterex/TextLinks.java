package norterex;

/**
 * Text links.
 */
public class TextLinks {
}
