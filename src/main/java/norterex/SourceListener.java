package norterex;

/**
 * Source listener.
 */
public interface SourceListener {
}
