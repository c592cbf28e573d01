/*
 * Pairs an array of per-line lists for the left side with one for the right; the arrays are stored
 * and returned as given.
 */
package norterex;

import java.util.List;

public class SideLists {
    private final List[] leftLists;
    private final List[] rightLists;

    /**
     * True only when every list on both sides has no elements; two empty arrays also count as
     * empty.
     */
    public static boolean isEmpty(SideLists diff) {
        for (List leftList : diff.leftLists)
            if (leftList.size() > 0)
                return false;
        for (List rightList : diff.rightLists)
            if (rightList.size() > 0)
                return false;
        return true;
    }

    public SideLists(List[] leftLists, List[] rightLists) {
        this.leftLists = leftLists;
        this.rightLists = rightLists;
    }

    public List[] getLeftLists() {
        return leftLists;
    }

    public List[] getRightLists() {
        return rightLists;
    }
}
