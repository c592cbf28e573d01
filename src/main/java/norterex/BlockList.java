/*
 * Holds diff blocks, each tying a left and a right start line to per-line lists, and either
 * spreads them into per-line assigners or finds one by its two start lines. The block list is
 * stored as passed in, so later changes to it show through.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class BlockList {
    private final List blocks;

    public BlockList(List blocks) {
        this.blocks = blocks;
    }

    /**
     * Every index below leftCount and rightCount first gets null, then each block overwrites the
     * indexes it covers; a block at leftStart 3 with two left lists sets indexes 3 and 4. Indexes
     * outside every block stay null, and block indexes past the counts are still assigned.
     */
    public void assignAll(ListAssigner leftAssigner, ListAssigner rightAssigner, int leftCount, int rightCount) {
        int index;
        for (index = 0; index < leftCount; ++index)
            leftAssigner.assign(index, null);
        for (index = 0; index < rightCount; ++index)
            rightAssigner.assign(index, null);
        for (Iterator iterator = blocks.iterator(); iterator.hasNext(); )
        {
            DiffBlock diffBlock = (DiffBlock)iterator.next();
            List[] leftLists = diffBlock.lists.getLeftLists();
            for (int i = diffBlock.leftStart; i < diffBlock.leftStart + leftLists.length; ++i)
                leftAssigner.assign(i, leftLists[i - diffBlock.leftStart]);

            List[] rightLists = diffBlock.lists.getRightLists();
            for (int i = diffBlock.rightStart; i < diffBlock.rightStart + rightLists.length; ++i)
                rightAssigner.assign(i, rightLists[i - diffBlock.rightStart]);

        }
    }

    @Nullable
    public SideLists findBlock(int leftStart, int rightStart) {
        Iterator iterator = blocks.iterator();
        while (iterator.hasNext())
        {
            DiffBlock diffBlock = (DiffBlock)iterator.next();
            if (diffBlock.leftStart == leftStart && diffBlock.rightStart == rightStart)
                return diffBlock.lists;
        }

        return null;
    }

    public int size() {
        return blocks.size();
    }
}
