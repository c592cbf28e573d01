package norterex;

/**
 * A span of positions given by its start and end, as matched up by RangeDiffer.
 */
public final class Range {
    final int start;
    final int end;

    public Range(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
