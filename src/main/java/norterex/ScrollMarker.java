package norterex;

/**
 * Marker for a scroll position.
 */
public class ScrollMarker {
}
