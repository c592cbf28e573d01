/*
 * Routes three raw event types to the highlighter. Type 9 paints the guides with the event's GC,
 * and type 12 resets the highlighter. Type 11 is handled only once: the listener unregisters
 * itself, marks the highlighter initialized so its colors can be created, and recomputes the line
 * styles.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class HighlighterListener implements Listener {
    final StyledText text;
    final LineHighlighter highlighter;

    HighlighterListener(LineHighlighter highlighter, StyledText text) {
        this.highlighter = highlighter;
        this.text = text;
    }

    @Override
    public void handleEvent(Event event) {
        if (event.type == 9) {
            highlighter.paintLines(event.gc);
        } else if (event.type == 12) {
            highlighter.reset();
        } else if (event.type == 11) {
            text.removeListener(11, this);
            highlighter.initialized = true;
            highlighter.updateLines();
        }
    }
}
