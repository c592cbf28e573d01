/*
 * Immutable record of one diff block: its left and right start lines and the per-line lists that
 * BlockList spreads from them.
 */
package norterex;

public class DiffBlock {
    final int leftStart;
    final int rightStart;
    final SideLists lists;

    public DiffBlock(int leftStart, int rightStart, SideLists lists) {
        this.leftStart = leftStart;
        this.rightStart = rightStart;
        this.lists = lists;
    }
}
