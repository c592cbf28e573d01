/*
 * Maps each old line index to a new line index from diff chunks, building the whole table once in
 * the constructor; getMapped only reads it. Lines before a chunk move one-to-one, lines inside a
 * chunk are spread proportionally, and lines after the last chunk continue one-to-one.
 */
package norterex;

import java.util.List;

class IndexMapping {
    private final int[] mapping;

    /**
     * Chunks must be in ascending order and must not overlap; their ends are inclusive. Assertions
     * check that the new index keeps step and that the finished table never decreases.
     */
    public IndexMapping(List chunks, int size) {
        this.mapping = new int[size];
        int oldIndex = 0;
        int newIndex = 0;

        for (DiffChunk chunk : (List<DiffChunk>) chunks) {
            int startOld = chunk.getStartOld();
            int endOld = chunk.getEndOld();
            int startNew = chunk.getStartNew();
            int endNew = chunk.getEndNew();

            while(oldIndex < startOld) {
                Assertions.check(newIndex < startNew);
                this.mapping[oldIndex] = newIndex;
                ++oldIndex;
                ++newIndex;
            }

            Assertions.check(newIndex >= startNew);

            // Lines inside a chunk are spread proportionally over the chunk's new range.
            for(int index = startOld; index <= endOld; ++index) {
                double fraction = 0.0;
                if (endOld > startOld) {
                    fraction = (double)(index - startOld) / (double)(endOld - startOld);
                }

                // For old 10..12 mapped onto new 20..24, the fractions 0, 0.5 and 1 give 20, 22
                // and 24. A one-line old range maps to startNew.
                this.mapping[index] = Math.max(0, Math.min(endNew, startNew + (int)Math.rint(fraction * (double)(endNew - startNew))));
            }

            oldIndex = endOld + 1;
            newIndex = endNew + 1;
        }

        // Lines after the last chunk keep counting upward from the line after its new end.
        for(int index = oldIndex; index < this.mapping.length; ++index) {
            this.mapping[index] = newIndex;
            ++newIndex;
        }

        for(int index = 1; index < this.mapping.length; ++index) {
            Assertions.check(this.mapping[index - 1] <= this.mapping[index]);
        }

    }

    /**
     * index must lie within 0..size-1, or the array access throws.
     */
    public int getMapped(int index) {
        return this.mapping[index];
    }
}
