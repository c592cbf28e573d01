package norterex;

/**
 * A duplicating output stream.
 */
public class DuplicatingOutputStream {
}
