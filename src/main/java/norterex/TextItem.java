package norterex;

/**
 * Text item.
 */
public class TextItem {
}
