package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The content of a three-way merge: the lines of the left, base and right files, whether each side
 * counts as changed, and the titles of the three panes.
 */
public class ThreeWayData {
    @Nullable
    private final List leftLines;
    @Nullable
    private final List baseLines;
    @Nullable
    private final List rightLines;
    private final boolean leftChanged;
    private final boolean baseChanged;
    private final boolean rightChanged;
    @Nullable
    private final String leftTitle;
    @Nullable
    private final String baseTitle;
    @Nullable
    private final String rightTitle;

    public ThreeWayData(@Nullable List leftLines, @Nullable List baseLines, @Nullable List rightLines,
                        boolean leftChanged, boolean baseChanged, boolean rightChanged,
                        @Nullable String leftTitle, @Nullable String baseTitle, @Nullable String rightTitle) {
        this.leftLines = leftLines;
        this.baseLines = baseLines;
        this.rightLines = rightLines;
        this.leftChanged = leftChanged;
        this.baseChanged = baseChanged;
        this.rightChanged = rightChanged;
        this.leftTitle = leftTitle;
        this.baseTitle = baseTitle;
        this.rightTitle = rightTitle;
    }

    public boolean isLeftChanged() {
        return leftChanged;
    }

    public boolean isBaseChanged() {
        return baseChanged;
    }

    public boolean isRightChanged() {
        return rightChanged;
    }

    @Nullable
    public List getLeftLines() {
        return leftLines;
    }

    @Nullable
    public List getBaseLines() {
        return baseLines;
    }

    @Nullable
    public List getRightLines() {
        return rightLines;
    }

    @Nullable
    public String getLeftTitle() {
        return leftTitle;
    }

    @Nullable
    public String getBaseTitle() {
        return baseTitle;
    }

    @Nullable
    public String getRightTitle() {
        return rightTitle;
    }
}
