package norterex;

/**
 * GMDOC LinePosition.
 */
public class LinePosition extends ScrollMarker {
}
