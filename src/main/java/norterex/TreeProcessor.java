package norterex;

/**
 * Tree processor.
 */
public interface TreeProcessor {
}
