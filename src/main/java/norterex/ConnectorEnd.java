package norterex;

/**
 * Data for one end of a connector.
 */
public final class ConnectorEnd {
    /**
     * hasFirst and hasSecond pick which buttons are shown; the painter draws an arrow for the
     * first and a cross for the second.
     */
    public final boolean hasFirst;
    public final boolean hasSecond;
    public final int start;
    public final int end;
    public final Object data;

    /**
     * Instantiates a new, immutable connector end.
     *
     * @param hasFirst  whether an arrow button is shown at this end.
     * @param hasSecond whether a cross button is shown at this end.
     * @param start     start y location, inclusive.
     * @param end       end y location, inclusive.
     * @param data      the item this end belongs to.
     */
    public ConnectorEnd(boolean hasFirst, boolean hasSecond, int start, int end, Object data) {
        this.hasFirst = hasFirst;
        this.hasSecond = hasSecond;
        // swap the values if needed to ensure that start <= end.
        this.start = Math.min(start, end);
        this.end = Math.max(start, end);
        this.data = data;
    }

    /**
     * @return the number of buttons at this end.
     */
    int count() {
        // The result is 0 to 2. The painter uses the largest count on each side to size the
        // curve's straight parts.
        int count = 0;
        if (hasFirst) count++;
        if (hasSecond) count++;
        return count;
    }
}
