package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The lines of a diff source that compares every line of both sides: each compared position
 * stands for the line of the same index.
 */
public final class SequenceComparator implements DiffLines {
    @NotNull
    private final DiffSource source;

    public SequenceComparator(@NotNull DiffSource source) {
        this.source = source;
    }

    @Override
    public int getOldCount() {
        return source.getLeftLength();
    }

    @Override
    public int getNewCount() {
        return source.getRightLength();
    }

    @Override
    public int getOldIndex(int index) {
        return index;
    }

    @Override
    public int getNewIndex(int index) {
        return index;
    }
}
