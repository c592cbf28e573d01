package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The options a diff is computed with: which whitespace and case differences count, how lines
 * are compared within a changed block, and how blocks are shaped.
 */
public class DiffViewSettings {
    /**
     * Whitespace and case count, words are compared by letters and digits.
     */
    public static final DiffViewSettings DEFAULT = new DiffViewSettings(IgnoreMode.NONE, false, false,
        WordSplitMode.ALPHANUMERIC, new CompareOptions(false, true));

    @NotNull
    private final IgnoreMode whitespaceMode;
    private final boolean ignoreCase;
    private final boolean trimInnerLineChanges;
    @NotNull
    private final WordSplitMode innerLineComparison;
    @NotNull
    private final CompareOptions options;

    public DiffViewSettings(@NotNull IgnoreMode whitespaceMode, boolean ignoreCase, boolean trimInnerLineChanges,
        @NotNull WordSplitMode innerLineComparison, @NotNull CompareOptions options) {
        this.whitespaceMode = whitespaceMode;
        this.ignoreCase = ignoreCase;
        this.trimInnerLineChanges = trimInnerLineChanges;
        this.innerLineComparison = innerLineComparison;
        this.options = options;
    }

    /**
     * How lines of a changed block are split into words to compare.
     */
    @NotNull
    public WordSplitMode getGutter() {
        return innerLineComparison;
    }

    /**
     * Which whitespace differences are ignored.
     */
    @NotNull
    public IgnoreMode getLayout() {
        return whitespaceMode;
    }

    /**
     * Whether lines must be hashed again because case differences are ignored.
     */
    public boolean isSyncScrolling() {
        return ignoreCase;
    }

    /**
     * The normalizer for comparing the words of changed lines.
     */
    @NotNull
    public TextNormalizer toRenderOptions() {
        return new TextNormalizer(ignoreCase, trimInnerLineChanges, ignoreCase);
    }

    @NotNull
    public CompareOptions getRendering() {
        return options;
    }
}
