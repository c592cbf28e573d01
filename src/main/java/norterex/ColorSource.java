package norterex;

/**
 * Tells how a graph node or lane is to be painted: its color role and the markers on it.
 */
public interface ColorSource {
    /**
     * Painted in the color of the current head.
     */
    boolean isHeadColor();

    boolean isMarker();

    boolean isFlagged();

    /**
     * Painted as a filled shape rather than an outline.
     */
    boolean isSolid();

    boolean hasFilledMarker();

    boolean hasOutlinedMarker();
}
