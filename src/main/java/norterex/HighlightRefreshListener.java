/*
 * Recomputes the highlighter's per-line styles after each content edit and after a whole-text
 * replacement; the before-change notification does nothing.
 */
package norterex;

import org.eclipse.swt.custom.TextChangeListener;
import org.eclipse.swt.custom.TextChangedEvent;
import org.eclipse.swt.custom.TextChangingEvent;

class HighlightRefreshListener implements TextChangeListener {
    final LineHighlighter highlighter;

    HighlightRefreshListener(LineHighlighter highlighter) {
        this.highlighter = highlighter;
    }

    @Override
    public void textChanging(TextChangingEvent event) {
    }

    @Override
    public void textChanged(TextChangedEvent event) {
        highlighter.updateLines();
    }

    @Override
    public void textSet(TextChangedEvent event) {
        highlighter.updateLines();
    }
}
