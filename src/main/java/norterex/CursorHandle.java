package norterex;

/**
 * A cursor handle.
 */
public interface CursorHandle {
}
