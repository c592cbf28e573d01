package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Ids of the lines of a {@link DiffSequence}: the hash of each line, so that equal lines get equal
 * ids.
 */
public class SequenceHasher implements LineIds {
    private final int[] leftIds;
    private final int[] rightIds;

    public SequenceHasher(@NotNull DiffSequence sequence) {
        this.leftIds = hashes(sequence.getLines().getLeft());
        this.rightIds = hashes(sequence.getLines().getRight());
    }

    private static int[] hashes(@NotNull LineSequence lines) {
        int[] ids = new int[lines.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = lines.getLine(i).hashCode();
        }
        return ids;
    }

    @Override
    public int[] getLeftIds() {
        return leftIds;
    }

    @Override
    public int[] getRightIds() {
        return rightIds;
    }
}
