package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An annotate marker, as used by AnnotatePanel: the gutter beside the annotated text that shows,
 * for each line, the label of the commit the line is attributed to, and optionally the line
 * number. A click on a label hands the commit to the hyperlink listeners.
 */
public class AnnotateMarker extends MarkerControl {
    private static final int GAP = 5;

    private final TextEditorPane editor;
    private final AnnotateTextFormatter formatter;
    private final List<HyperlinkListener> hyperlinkListeners = new ArrayList<>();
    @Nullable
    private AnnotateModel model;
    /**
     * Null hides line numbers, true paints them in front of the labels, false after them.
     */
    @Nullable
    private Boolean numbered;
    private int labelWidth;
    private int numberWidth;
    private int contentWidth;

    public AnnotateMarker(@NotNull Composite panel, @NotNull TextEditorPane editor, @NotNull AnnotateTextFormatter formatter) {
        super(panel);
        this.editor = editor;
        this.formatter = formatter;
        DpiUtil.addMouseWheelListener(this, (Listener) event -> editor.scrollByLines(-event.count));
        addListener(SWT.MouseUp, this::onMouseUp);
    }

    /**
     * Shows the labels of the model's rows; widths are computed again.
     */
    public void setModel(@NotNull AnnotateModel model) {
        this.model = model;
        refresh();
    }

    public void setHyperlinkListener(@NotNull HyperlinkListener listener) {
        hyperlinkListeners.add(listener);
    }

    /**
     * Null hides the line numbers, true paints them in front of the labels, false after them.
     */
    public void setState(@Nullable Boolean numbered) {
        this.numbered = numbered;
        refresh();
    }

    @Override
    public void refresh() {
        if (isDisposed()) {
            return;
        }
        GC gc = new GC(this);
        try {
            gc.setFont(editor.getTextFont());
            labelWidth = 0;
            if (model != null) {
                for (AnnotateRow row : model.getRows()) {
                    AnnotatedCommit commit = commitOf(row);
                    if (commit != null) {
                        labelWidth = Math.max(labelWidth, gc.stringExtent(formatter.getLabel(commit)).x);
                    }
                }
            }
            // Sized for the highest line number, e.g. 1234 lines need the width of "1234".
            numberWidth = gc.stringExtent(String.valueOf(editor.getLineCount())).x;
        }
        finally {
            gc.dispose();
        }
        contentWidth = GAP + labelWidth + GAP + (numbered != null ? numberWidth + GAP : 0);
        redraw();
    }

    @Override
    public int getContentWidth() {
        return contentWidth;
    }

    @Override
    protected void paintContent(@NotNull Event event) {
        GC gc = event.gc;
        gc.setFont(editor.getTextFont());
        int last = editor.getLastVisibleLine();
        for (int line = editor.getFirstVisibleLine(); line <= last; line++) {
            int y = editor.getLinePixel(line);
            int x = GAP;
            if (numbered != null && numbered.booleanValue()) {
                x = paintNumber(gc, line, x, y);
            }
            Object object = editor.getLineObject(line);
            AnnotatedCommit commit = object instanceof AnnotateRow ? commitOf((AnnotateRow)object) : null;
            if (commit != null) {
                gc.drawString(formatter.getLabel(commit), x, y, true);
            }
            x += labelWidth + GAP;
            if (numbered != null && !numbered.booleanValue()) {
                paintNumber(gc, line, x, y);
            }
        }
    }

    private int paintNumber(@NotNull GC gc, int line, int x, int y) {
        String number = String.valueOf(line + 1);
        // Right-aligned within the width of the highest number.
        gc.drawString(number, x + numberWidth - gc.stringExtent(number).x, y, true);
        return x + numberWidth + GAP;
    }

    private void onMouseUp(@NotNull Event event) {
        if (event.button != 1 || hyperlinkListeners.isEmpty()) {
            return;
        }
        Integer line = editor.findLineAtPixel(event.y, true);
        if (line == null) {
            return;
        }
        Object object = editor.getLineObject(line);
        AnnotatedCommit commit = object instanceof AnnotateRow ? commitOf((AnnotateRow)object) : null;
        if (commit == null) {
            return;
        }
        for (HyperlinkListener listener : new ArrayList<>(hyperlinkListeners)) {
            listener.hyperlinkClicked(commit);
        }
    }

    /**
     * The commit that introduced the row's line, else the commit of the revision it was read from.
     */
    @Nullable
    private static AnnotatedCommit commitOf(@NotNull AnnotateRow row) {
        return row.getCommit() != null ? row.getCommit() : row.getFallbackCommit();
    }
}
