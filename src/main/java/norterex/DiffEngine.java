package norterex;

/**
 * A diff engine.
 */
public class DiffEngine {
}
