/*
 * Defines the four merge stages of the Git index, numbered 0 to 3, each with a display label. The
 * private constructor means no other instances exist.
 */
package norterex;

public class MergeStage {
    public static final MergeStage FULLY_MERGED;
    public static final MergeStage BASE;
    public static final MergeStage OURS;
    public static final MergeStage THEIRS;
    private final int number;
    private final String label;

    private MergeStage(int number, String label) {
        this.number = number;
        this.label = label;
    }

    /**
     * For example, OURS prints as "[Stage ours: 2]".
     */
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("[Stage ");
        buffer.append(this.label);
        buffer.append(": ");
        buffer.append(this.number);
        buffer.append("]");
        return buffer.toString();
    }

    public int getNumber() {
        return this.number;
    }

    public String getLabel() {
        return this.label;
    }

    static {
        FULLY_MERGED = new MergeStage(0, "fully merged");
        BASE = new MergeStage(1, "base");
        OURS = new MergeStage(2, "ours");
        THEIRS = new MergeStage(3, "theirs");
    }
}
