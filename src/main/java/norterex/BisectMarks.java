/*
 * Holds bisect marks keyed by commit together with a generation limit; getMark returns null for
 * commits absent from the map.
 */
package norterex;

import java.util.Map;

public class BisectMarks {
    private final Map marks;
    private final long generation;

    public BisectMarks(Map marks, long generation) {
        this.marks = marks;
        this.generation = generation;
    }

    public BisectMark getMark(TextSource2 c) {
        return (BisectMark)this.marks.get(c);
    }
}
