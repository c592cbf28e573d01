/*
 * Switches a two-sided diff view between the full texts and a compact form that holds only changed
 * lines, a configurable number of context lines, and notices for skipped runs. create checks that
 * the inputs allow a compact view. update then either passes the original lines to
 * ChangesPreview.fillView or rebuilds both sides through two DiffLineBuffer objects, moving each
 * change range and matched block onto compact line positions. The applied field remembers which
 * form was last shown, so a repeated request does nothing and a switch carries the caret position
 * across through a PositionRestorer.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescB;
import com.miratra.q.core.prop.QPropDescI;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

final class CompactDiffBuilder
{

    /**
     * Read on each create call; when false, an empty change list yields no builder.
     */
    private static final BooleanProperty showUnchangedProp = new @QPropDescB(key = "changes.compact.showUnchanged", def = false, needsRestart = false, desc = "For unchanged files, show the full file content instead of nothing.") ShowUnchangedProp();
    /**
     * Read on each update as the context depth passed to both buffers.
     */
    private static final IntProperty contextLineCountProp = new @QPropDescI(key = "changes.compact.contextLineCount", min = 1, max = 100, def = 3, needsRestart = false, desc = "The amount of equal lines to show around changed blocks to better understand the context.") ContextLineCountProp();
    private final List leftLines;
    private final List rightLines;
    private final SelectionMode leftMode;
    private final SelectionMode rightMode;
    private final List changes;
    private final BlockList matchResult;
    private final ScrollMode positionAction;
    private final String label;
    private final InlinePreviewController leftPreview;
    private final InlinePreviewController rightPreview;
    private final ChangesPreview viewUpdater;
    /**
     * Null until update first fills the view, then TRUE after a compact fill and FALSE after a
     * full fill.
     */
    private Boolean applied;

    /**
     * Returns null when any list or the match result is missing, when either side uses CHARACTERS
     * selection, or when there are no changes and showUnchanged is off.
     */
    @Nullable
    public static CompactDiffBuilder create(
            @Nullable final List leftLines,
            @Nullable final List rightLines,
            final SelectionMode leftMode,
            final SelectionMode rightMode,
            @Nullable final List changes,
            @Nullable final BlockList matchResult,
            final ScrollMode positionAction,
            @Nullable final String label,
            @Nullable final InlinePreviewController leftPreview,
            @Nullable final InlinePreviewController rightPreview,
            final ChangesPreview viewUpdater)
    {
        if (leftLines == null
                || rightLines == null
                || changes == null
                || leftMode == SelectionMode.CHARACTERS
                || rightMode == SelectionMode.CHARACTERS
                || matchResult == null
                || !showUnchangedProp.getValue() && changes.size() <= 0)
        {
            return null;
        }

        return new CompactDiffBuilder(
                leftLines,
                rightLines,
                leftMode,
                rightMode,
                changes,
                matchResult,
                positionAction,
                label,
                leftPreview,
                rightPreview,
                viewUpdater);
    }

    private CompactDiffBuilder(
            final List leftLines,
            final List rightLines,
            final SelectionMode leftMode,
            final SelectionMode rightMode,
            final List changes,
            final BlockList matchResult,
            final ScrollMode positionAction,
            @Nullable final String label,
            @Nullable final InlinePreviewController leftPreview,
            @Nullable final InlinePreviewController rightPreview,
            final ChangesPreview viewUpdater)
    {
        this.leftLines = leftLines;
        this.rightLines = rightLines;
        this.leftMode = leftMode;
        this.rightMode = rightMode;
        this.changes = changes;
        this.matchResult = matchResult;
        this.positionAction = positionAction;
        this.label = label;
        this.viewUpdater = viewUpdater;
        this.leftPreview = leftPreview;
        this.rightPreview = rightPreview;
    }

    public void update(final AbstractPanel panel, final boolean unchanged)
    {
        // While a preview on either side has items, the compact form is not built: the full texts
        // are shown with the original positionAction, and applied keeps its value.
        if (unchanged
                && (leftPreview != null && leftPreview.isActive()
                || rightPreview != null && rightPreview.isActive()))
        {
            viewUpdater.fillView(
                    leftLines,
                    rightLines,
                    leftMode,
                    rightMode,
                    null,
                    null,
                    matchResult,
                    changes,
                    label,
                    positionAction,
                    leftPreview,
                    rightPreview);
            return;
        }

        // Nothing is rebuilt when the requested form matches the one last filled.
        if (applied != null && applied == unchanged)
        {
            return;
        }

        final DiffEditorBase leftEditor = panel.getLeftEditor();
        final DiffEditorBase rightEditor = panel.getRightEditor();

        // Taken before the view is replaced, and compared below against range bounds to pick the
        // change whose position the new view keeps.
        final int initialLeftLine = leftEditor.getCharCount();
        final int initialRightLine = rightEditor.getCharCount();

        int updatedLeftLine = 0;
        int updatedRightLine = 0;
        DiffEditorBase updatedEditor = null;

        final int contextDepth = contextLineCountProp.getValue();

        final List newChanges = new ArrayList(this.changes.size());
        final DiffLineBuffer leftBuffer = new DiffLineBuffer(leftLines);
        final DiffLineBuffer rightBuffer = new DiffLineBuffer(rightLines);
        final List diffInfos = new ArrayList();

        for (Object rangeObj : changes) {
            DiffLineRange range = (DiffLineRange) rangeObj;
            final int leftRangeStart = range.getLeftStart();
            final int leftRangeEnd = range.getLeftEnd();
            final int rightRangeStart = range.getRightStart();
            final int rightRangeEnd = range.getRightEnd();

            // Emits trailing context of the previous change, then a skip notice or single gap
            // line, then leading context, so the buffer size read next is this change's compact
            // start.
            leftBuffer.addContext(leftRangeStart, contextDepth);
            rightBuffer.addContext(rightRangeStart, contextDepth);

            final int updatedLeftStart = leftBuffer.outputSize();
            final int updatedRightStart = rightBuffer.outputSize();

            // Only when switching forms, and only for the first qualifying change. The side whose
            // range is strictly longer is compared, or the right side on a tie; the chosen side's
            // position goes into updatedLeftLine and the other side's into updatedRightLine.
            if (updatedEditor == null && applied != null) {
                final int leftSpan = leftRangeEnd - leftRangeStart;
                final int rightSpan = rightRangeEnd - rightRangeStart;

                // Going to compact form: a change qualifies once its original end reaches the
                // editor's value, and the compact starts are recorded.
                if (unchanged) {
                    if (leftSpan > rightSpan) {
                        if (initialLeftLine <= leftRangeEnd) {
                            updatedEditor = leftEditor;
                            updatedLeftLine = updatedLeftStart;
                            updatedRightLine = updatedRightStart;
                        }
                    } else {
                        if (initialRightLine <= rightRangeEnd) {
                            updatedEditor = rightEditor;
                            updatedLeftLine = updatedRightStart;
                            updatedRightLine = updatedLeftStart;
                        }
                    }
                } else {
                    // Going to full form: the compact end (start plus span) is compared instead,
                    // and the original starts are recorded.
                    if (leftSpan > rightSpan) {
                        if (initialLeftLine <= updatedLeftStart + leftSpan) {
                            updatedEditor = leftEditor;
                            updatedLeftLine = leftRangeStart;
                            updatedRightLine = rightRangeStart;
                        }
                    } else {
                        if (initialRightLine <= updatedRightStart + rightSpan) {
                            updatedEditor = rightEditor;
                            updatedLeftLine = rightRangeStart;
                            updatedRightLine = leftRangeStart;
                        }
                    }
                }
            }

            // Range ends are inclusive, so left 10..12 adds three lines; with five lines already
            // output, the rebuilt range becomes 5..7.
            for (int lineIndex = leftRangeStart; lineIndex <= leftRangeEnd; lineIndex++) {
                leftBuffer.addLine(lineIndex);
            }

            for (int lineIndex = rightRangeStart; lineIndex <= rightRangeEnd; lineIndex++) {
                rightBuffer.addLine(lineIndex);
            }

            newChanges.add(new DiffLineRange(
                    updatedLeftStart,
                    updatedLeftStart + leftRangeEnd - leftRangeStart,
                    updatedRightStart,
                    updatedRightStart + rightRangeEnd - rightRangeStart));

            // Blocks are looked up by original starts and moved to compact starts; the later
            // assertion needs one block for every entry of matchResult.
            final SideLists lists = matchResult.findBlock(leftRangeStart, rightRangeStart);
            if (lists != null) {
                diffInfos.add(new DiffBlock(
                        updatedLeftStart,
                        updatedRightStart,
                        lists));
            }

            // Moves each buffer past the change so that the next addContext or finishWithContext
            // resumes after it.
            leftBuffer.setCursor(leftRangeEnd + 1);
            rightBuffer.setCursor(rightRangeEnd + 1);
        }

        // The first fill uses the caller's positionAction; later fills restore the position
        // computed above.
        ScrollMode checker = positionAction;
        if (applied != null) {
            // If no change qualified, the left editor is used, pointing at the end of the compact
            // output, or at the line after the last change when going to full form.
            if (updatedEditor == null) {
                updatedEditor = leftEditor;

                if (unchanged) {
                    updatedLeftLine = leftBuffer.outputSize();
                    updatedRightLine = rightBuffer.outputSize();
                } else if (changes.size() > 0) {
                    final DiffLineRange lastRange = (DiffLineRange) changes.get(changes.size() - 1);
                    updatedLeftLine = lastRange.getLeftEnd() + 1;
                    updatedRightLine = lastRange.getRightEnd() + 1;
                }
            }

            checker = new PositionRestorer(
                    updatedEditor, updatedLeftLine,
                    updatedEditor == leftEditor ? rightEditor : leftEditor, updatedRightLine);
        }

        // Adds trailing context after the last change, then a skip notice or single line for the
        // rest of each source.
        leftBuffer.finishWithContext(contextDepth);
        rightBuffer.finishWithContext(contextDepth);

        leftBuffer.ensureTrailingBlank();
        rightBuffer.ensureTrailingBlank();

        final BlockList blockList = new BlockList(diffInfos);

        Assertions.check(newChanges.size() == changes.size());
        Assertions.check(blockList.size() == matchResult.size());

        if (!unchanged) {
            viewUpdater.fillView(
                    leftLines,
                    rightLines,
                    leftMode,
                    rightMode,
                    null,
                    null,
                    matchResult,
                    changes,
                    label,
                    checker,
                    leftPreview,
                    rightPreview);
            this.applied = Boolean.FALSE;
        } else {
            // The compact fill passes the buffers as line label providers, turns selection off,
            // and drops the label and both previews.
            viewUpdater.fillView(
                    leftBuffer.outputLines,
                    rightBuffer.outputLines,
                    SelectionMode.NONE,
                    SelectionMode.NONE,
                    leftBuffer,
                    rightBuffer,
                    blockList,
                    newChanges,
                    null,
                    checker,
                    null,
                    null);
            this.applied = Boolean.TRUE;
        }
    }

}
