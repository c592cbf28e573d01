package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * The overview strip beside a merge view: one mark for each difference of the middle pane, placed
 * by its line within the whole text. A click on a mark, or {@link #goTo(int)}, moves the middle
 * pane to that difference. The insets keep the painted marks level with the editor's scroll
 * range; the margins keep the clickable area the same.
 */
final class MergeNavigator {
    /** Half the height of the band around a mark that still hits it. */
    private static final int HIT_SLOP = 2;

    private final Canvas canvas;
    private final TextEditorPane editor;
    private final List<Integer> changeLines = new ArrayList<>();
    private int lineCount;
    private int topInset;
    private int bottomInset;
    private int topMargin;
    private int bottomMargin;

    MergeNavigator(@NotNull Composite parent, @NotNull TextEditorPane editor) {
        this.editor = editor;
        this.canvas = new Canvas(parent, SWT.DOUBLE_BUFFERED);
        this.canvas.addListener(SWT.Paint, this::paint);
        this.canvas.addListener(SWT.MouseDown, this::mouseDown);
    }

    /**
     * Takes the first lines of the middle pane's differences, in text order, and the pane's line
     * count.
     */
    void setChanges(@NotNull List<Integer> firstLines, int lineCount) {
        this.changeLines.clear();
        this.changeLines.addAll(firstLines);
        Collections.sort(this.changeLines);
        this.lineCount = lineCount;
        redraw();
    }

    int getChangeCount() {
        return changeLines.size();
    }

    /**
     * Moves the caret of the middle pane to the first line of the difference with the given index
     * and scrolls it into view. An index without difference leaves the caret where it is.
     */
    void goTo(int index) {
        if (index < 0 || index >= changeLines.size() || editor.isDisposed()) {
            return;
        }

        StyledText text = editor.getStyledText();
        int line = Math.min(changeLines.get(index), Math.max(0, text.getLineCount() - 1));
        text.setCaretOffset(text.getOffsetAtLine(line));
        text.showSelection();
    }

    /**
     * The index of the nearest difference that starts below the line, or above it when forward is
     * false; -1 when there is none.
     */
    int findChange(int line, boolean forward) {
        if (forward) {
            for (int i = 0; i < changeLines.size(); i++) {
                if (changeLines.get(i) > line) {
                    return i;
                }
            }
        } else {
            for (int i = changeLines.size() - 1; i >= 0; i--) {
                if (changeLines.get(i) < line) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The space above and below the painted marks. */
    void setInsets(int top, int bottom) {
        this.topInset = top;
        this.bottomInset = bottom;
        redraw();
    }

    /** The space above and below the clickable area. */
    void setMargins(int top, int bottom) {
        this.topMargin = top;
        this.bottomMargin = bottom;
    }

    @NotNull
    Canvas getControl() {
        return canvas;
    }

    private void redraw() {
        if (!canvas.isDisposed()) {
            canvas.redraw();
        }
    }

    private int markY(int line, int top, int bottom) {
        int height = Math.max(0, canvas.getClientArea().height - top - bottom);
        // A text of n lines spreads over the whole height, so the last line lands at the bottom.
        return top + (lineCount <= 1 ? 0 : line * height / lineCount);
    }

    private void paint(Event event) {
        GC gc = event.gc;
        Rectangle area = canvas.getClientArea();
        gc.setBackground(canvas.getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
        for (int line : changeLines) {
            int y = markY(line, topInset, bottomInset);
            gc.fillRectangle(1, y, Math.max(1, area.width - 2), 3);
        }
    }

    private void mouseDown(Event event) {
        if (event.button != 1) {
            return;
        }

        for (int i = 0; i < changeLines.size(); i++) {
            int y = markY(changeLines.get(i), topMargin, bottomMargin);
            if (event.y >= y - HIT_SLOP && event.y <= y + 3 + HIT_SLOP) {
                goTo(i);
                return;
            }
        }
    }
}
