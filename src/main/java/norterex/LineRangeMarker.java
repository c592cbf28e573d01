package norterex;

/**
 * GMDOC LineRangeMarker.
 */
public class LineRangeMarker extends ScrollMarker {
}
