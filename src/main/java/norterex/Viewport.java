package norterex;

/**
 * Viewport.
 */
public interface Viewport {
}
