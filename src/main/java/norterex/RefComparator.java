/*
 * Orders FileState2 instances by left path, parents before children; the raw compare casts both
 * arguments, so any other element type throws ClassCastException.
 */
package norterex;

import java.util.Comparator;

/**
 * Orders file states by their left path.
 */
public class RefComparator implements Comparator {
    public static final RefComparator INSTANCE = new RefComparator();
    private RefComparator(){}

    public int compareByRef(FileState2 first, FileState2 second){
        return PathComparator.PARENT_FIRST.compareKeys(first.getLeftRef(), second.getLeftRef());
    }

    @Override
    public int compare(Object first, Object second) {
        return compareByRef((FileState2) first, (FileState2) second);
    }
}
