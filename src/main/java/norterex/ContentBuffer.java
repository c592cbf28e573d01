package norterex;

/**
 * A content buffer.
 */
public class ContentBuffer {
}
