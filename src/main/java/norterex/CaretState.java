/*
 * Immutable caret snapshot: the caret offset, the text before it that completion works from, and a
 * start offset.
 */
package norterex;

public class CaretState {
    public final int offset;
    public final String prefix;
    public final int lineStart;

    public CaretState(int offset, String prefix, int lineStart) {
        this.offset = offset;
        this.prefix = prefix;
        this.lineStart = lineStart;
    }
}
