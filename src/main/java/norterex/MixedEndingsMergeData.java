/*
 * ThreeWayData that also carries a text naming which input files have mixed line endings.
 * createMergeData builds it, and ConflictSolverDialog.setContent reads it back for its warning.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

class MixedEndingsMergeData extends ThreeWayData {
    /**
     * Carries text only when at least one input file is MIXED.
     */
    private final String mixedEndingsMessage;

    public MixedEndingsMergeData(@Nullable List leftLines, @Nullable List mergeLines, @Nullable List rightLines,
                                 boolean leftChanged, boolean preserveLeftOrder, boolean rightChanged, @Nullable String leftTitle,
                                 @Nullable String mergeTitle, @Nullable String rightTitle,
                                 String mixedEndingsMessage) {
        super(leftLines, mergeLines, rightLines, leftChanged, preserveLeftOrder, rightChanged, leftTitle, mergeTitle, rightTitle);
        this.mixedEndingsMessage = mixedEndingsMessage;
    }

    public String getMixedEndingsMessage() {
        return mixedEndingsMessage;
    }
}
