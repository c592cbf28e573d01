/*
 * Builds one side of the compact diff. Chosen lines of sourceLines are copied into outputLines
 * with their one-based line numbers as labels, and a run of two or more skipped lines becomes one
 * notice line with an empty label. Callers run addContext before each change, addLine for each
 * changed line and setCursor past the change, and at the end finishWithContext and
 * ensureTrailingBlank. As a LineLabelProvider it colors notice lines and hides their labels.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DiffLineBuffer implements LineLabelProvider
{

    private final List sourceLines;
    final List outputLines;
    private final List outputLabels;
    /**
     * Next source index not yet emitted; it is -1 until the first emitUntil call, which only sets
     * it to 0.
     */
    private int cursor = -1;
    private int lastLineNumber;

    public DiffLineBuffer(@NotNull final List sourceLines)
    {
        this.sourceLines = sourceLines;
        this.outputLines = new ArrayList(sourceLines.size());
        this.outputLabels = new ArrayList(sourceLines.size());
    }

    @Override
    @NotNull
    public String getLabel(final int lineIndex)
    {
        return lineIndex >= 0 && lineIndex < this.outputLabels.size()
               ? (String) this.outputLabels.get(lineIndex)
               : "";
    }

    @Override
    @NotNull
    public String getLabelBeforeLine(final int lineIndex)
    {
        // Returns the zero-based index of the last added source line, whatever lineIndex is given.
        return String.valueOf(this.lastLineNumber);
    }

    @Override
    @Nullable
    public Color getBackground(final int lineIndex, @NotNull final ThemeColors2 theme)
    {
        return this.isSkipLine(lineIndex) ? theme.getRemovedColor() : null;
    }

    @Override
    @Nullable
    public Color adjustBackground(final int lineIndex, @Nullable final Color color, @NotNull final ThemeColors2 theme)
    {
        return this.isSkipLine(lineIndex) ? theme.getAddedColor() : color;
    }

    @Override
    public boolean isLabelVisible(final int lineIndex)
    {
        return !this.isSkipLine(lineIndex);
    }

    public int outputSize()
    {
        return outputLines.size();
    }

    public void addLine(final int lineIndex)
    {
        outputLines.add(sourceLines.get(lineIndex));
        outputLabels.add(String.valueOf(lineIndex + 1));
        lastLineNumber = lineIndex;
    }

    // Skip notices are the only output lines with an empty label.
    private boolean isSkipLine(final int lineIndex)
    {
        return lineIndex >= 0 && lineIndex < this.outputLabels.size() && this.getLabel(lineIndex).length() == 0;
    }

    private void addSkipNotice(final int count)
    {
        outputLines.add("<------- " + count + " equal lines skipped ------->\n");
        outputLabels.add("");
    }

    public void addContext(final int changeStartLine, final int linesOfContext)
    {
        this.emitUntil(changeStartLine, linesOfContext);
        // Taking the larger value keeps leading context from repeating lines already emitted as
        // trailing context.
        final int safeTempIdx = Math.max(changeStartLine - linesOfContext, cursor);

        if (cursor < this.sourceLines.size())
        {
            this.addSkippedGap(safeTempIdx);
        }

        for (int idx = safeTempIdx; idx < changeStartLine; ++idx)
        {
            this.addLine(idx);
        }
    }

    private void addSkippedGap(final int pos)
    {
        int skipped = pos - cursor;

        if (skipped <= 0)
        {
            return;
        }

        if (skipped == 1)
        {
            this.addLine(this.cursor);
        }
        else
        {
            this.addSkipNotice(skipped);
        }
    }

    public void finishWithContext(final int n)
    {
        // Integer.MAX_VALUE removes the maxIdx bound, so up to n trailing lines are emitted before
        // the rest becomes a notice.
        this.emitUntil(Integer.MAX_VALUE, n);
        this.addSkippedGap(sourceLines.size());
    }

    /**
     * Emits at most linesOfContext trailing lines and stops linesOfContext short of maxIdx,
     * leaving that change's leading context to addContext.
     */
    private void emitUntil(final int maxIdx, final int linesOfContext)
    {
        if (cursor < 0)
        {
            cursor = 0;
            return;
        }

        int minimumEndLine = cursor + linesOfContext;
        int maximumEndLine = maxIdx - linesOfContext;
        int nextLimit = BitUtils.minOf(minimumEndLine, maximumEndLine, sourceLines.size());

        while (cursor < nextLimit)
        {
            this.addLine(cursor);
            ++cursor;
        }
    }


    public void ensureTrailingBlank()
    {
        // Adds an empty last line when the output is empty or its last line ends with a line
        // ending; a last line without one is left as is.
        if (outputLines.size() > 0 && !TextEditorPane.hasLineEnding((String) outputLines.get(outputLines.size() - 1)))
        {
            return;
        }

        outputLines.add("");
    }


    public void setCursor(final int startIndex)
    {
        cursor = startIndex;
    }

}
