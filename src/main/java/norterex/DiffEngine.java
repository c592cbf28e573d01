package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The compared lines of a diff as the diff search sees them. With
 * {@link DiffOptions#isDiscardUnmatched()}, lines whose id does not occur on the other side are
 * left out of the search, as they cannot match; the positions that remain are mapped back to the
 * lines of both sides.
 */
public class DiffEngine implements DiffSource, DiffLines {
    @NotNull
    private final ElementComparator comparator;
    @NotNull
    private final DiffLines lines;
    @NotNull
    private final CancelChecker checker;
    private final int[] leftPositions;
    private final int[] rightPositions;

    public <S extends ElementComparator & DiffLines> DiffEngine(@NotNull S sequence, @NotNull LineIds ids, @NotNull DiffOptions options, @NotNull CancelChecker checker) {
        this.comparator = sequence;
        this.lines = sequence;
        this.checker = checker;
        int[] leftIds = ids.getLeftIds();
        int[] rightIds = ids.getRightIds();
        if (options.isDiscardUnmatched()) {
            this.leftPositions = matchedPositions(leftIds, rightIds);
            this.rightPositions = matchedPositions(rightIds, leftIds);
        } else {
            this.leftPositions = allPositions(leftIds.length);
            this.rightPositions = allPositions(rightIds.length);
        }
    }

    /**
     * The positions of the ids that also occur among the other ids.
     */
    private static int[] matchedPositions(int[] ids, int[] otherIds) {
        Set<Integer> other = new HashSet<>();
        for (int id : otherIds) {
            other.add(id);
        }
        IntList positions = new IntList(ids.length);
        for (int i = 0; i < ids.length; i++) {
            if (other.contains(ids[i])) {
                positions.add(i);
            }
        }
        return positions.toArray();
    }

    private static int[] allPositions(int count) {
        int[] positions = new int[count];
        for (int i = 0; i < count; i++) {
            positions[i] = i;
        }
        return positions;
    }

    @Override
    public int getLeftLength() {
        return leftPositions.length;
    }

    @Override
    public int getRightLength() {
        return rightPositions.length;
    }

    @Override
    public boolean normalizedLinesEqual(int leftLine, int rightLine) throws DiffCancelledException {
        checker.checkCancelled();
        return comparator.linesEqual(leftPositions[leftLine], rightPositions[rightLine]);
    }

    @Override
    public int getOldCount() {
        return lines.getOldCount();
    }

    @Override
    public int getNewCount() {
        return lines.getNewCount();
    }

    @Override
    public int getOldIndex(int index) {
        return lines.getOldIndex(leftPositions[index]);
    }

    @Override
    public int getNewIndex(int index) {
        return lines.getNewIndex(rightPositions[index]);
    }
}
