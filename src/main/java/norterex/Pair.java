package norterex;

/**
 * Holds a DockTreeNode and a FileLine. Neither is checked for null.
 */
public class Pair {
    final DockTreeNode first;

    /**
     * Second element of the pair
     */
    final FileLine second;

    public Pair(DockTreeNode first, FileLine second) {
      this.first = first;
      this.second = second;
    }

}
