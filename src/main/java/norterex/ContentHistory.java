package norterex;

/**
 * A content history.
 */
public class ContentHistory {
}
