package norterex;

/**
 * Tag info.
 */
public class TagInfo {
}
