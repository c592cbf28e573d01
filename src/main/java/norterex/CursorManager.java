package norterex;

/**
 * A cursor manager.
 */
public class CursorManager {
}
