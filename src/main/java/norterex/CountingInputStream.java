package norterex;

/**
 * A counting input stream.
 */
public class CountingInputStream {
}
