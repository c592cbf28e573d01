package norterex;

/**
 * A content reader.
 */
public interface ContentReader {
}
