/*
 * Abstraction over an editable SWT widget for completion. It gives the control and the caret
 * state, a point just below the caret at an offset, and replacement of text ranges.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

interface CompletionTarget {
    @NotNull
    Control getControl();

    @NotNull
    CaretState getCaretState();

    @NotNull
    Point getCaretPoint(int offset);

    void replaceRange(@NotNull String replacement, int prefixLength, int start, int end);
}
